/*
 * Registers a startup runner whose ext() hook only logs that the example service reached that
 * step.
 */
package org.example.security;

import com.lc.ibps.cloud.bootstrap.AbstractCommandLineRunner;

import org.springframework.stereotype.Component;

@Component
public class ExampleCommandLineRunner extends AbstractCommandLineRunner {

	@Override
	protected void ext() {
		logger.info("Example service ext() ran.");
	}
}
