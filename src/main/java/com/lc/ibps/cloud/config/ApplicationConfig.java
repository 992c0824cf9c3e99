/*
 * Reads application settings from the Spring Environment on every call rather than binding them
 * once. Each getter checks env.containsProperty for its key and returns the property when present.
 * Otherwise it returns the matching field, so pidFile, name, ipAddress, id, port and version,
 * which have no initializer, give null. getPidFileFullPath joins getPidFilePath and getPidFile,
 * getOrderedWeight sorts the host-to-weight map built by getWeight, and getPrefix derives a
 * default from the active profile.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.util.ClassUtils;

@Configuration
public class ApplicationConfig {
    @Autowired
    private Environment env;

    //-------start 转发-------//
    public static final String ribbonProxyKey = "app.ribbon-proxy";
    /**
     * Field defaults are used only when the matching key is absent. The defaults passed inside
     * getProperty apply only when the key exists but resolves to no value.
     */
    private boolean ribbonProxy = true;

    public static final String ribbonLocalProxyKey = "app.ribbon-local-proxy";
    private boolean ribbonLocalProxy = true;
    //-------end 转发-------//

    public static final String weightHostKey = "app.weights[%s].host";

    public static final String weightWeightKey = "app.weights[%s].weight";

    public static final String pidFilePathKey = "app.pid-file-path";
    /**
     * The default pid directory is the file-system path of the default class loader's root
     * resource, computed once when the bean is created; getPidFilePath uses the same expression as
     * its fallback.
     */
    private String pidFilePath = ClassUtils.getDefaultClassLoader().getResource("").getPath();

    public static final String pidFileKey = "app.pid-file";
    private String pidFile;

    public static final String nameKey = "spring.application.name";
    private String name;

    public static final String ipAddressKey = "spring.cloud.client.ip-address";
    private String ipAddress;

    public static final String idKey = "app.id";
    private String id;

    /**
     * No field backs this key; getPrefix rebuilds its default on every call.
     */
    public static final String prefixKey = "app.prefix";

    public static final String portKey = "server.port";
    private String port;

    public static final String versionKey = "app.version";
    private String version;

    public static final String permissionModeKey = "app.permission-mode";
    public static final String permissionModeExclusion = "exclusion";
    public static final String permissionModeUnExclusion = "un-exclusion";
    /**
     * The two named values of app.permission-mode; exclusion is used when the key is absent.
     */
    private String permissionMode = permissionModeExclusion;

    public static final String resolveLazilyKey = "app.resolve-lazily";
    private boolean resolveLazily = true;

    public static final String limitKey = "app.limit";
    private boolean limit = true;

    public static final String maxUploadSizeKey = "app.max-upload-size";
    /**
     * 100 * 1024 * 1024 = 104857600 bytes; the product fits in an int before it widens to long.
     */
    private long maxUploadSize = 100 * 1024 * 1024;

    public static final String maxInMemorySizeKey = "app.max-in-memory-size";
    private int maxInMemorySize = 1024;

    /**
     * Host and weight pair with the same shape as an app.weights[i] entry; Lombok generates its
     * accessors.
     */
    @Getter
    @Setter
    public static class Weight {
        private String host;
        private Integer weight;
    }

    public boolean isRibbonProxy() {
        if (env.containsProperty(ribbonProxyKey)) {
            return env.getProperty(ribbonProxyKey, Boolean.class, true);
        }
        return this.ribbonProxy;
    }

    public boolean isRibbonLocalProxy() {
        if (env.containsProperty(ribbonLocalProxyKey)) {
            return env.getProperty(ribbonLocalProxyKey, Boolean.class, true);
        }
        return this.ribbonLocalProxy;
    }

    public Map<String, Integer> getOrderedWeight() {
        Map<String, Integer> result = new LinkedHashMap<>();

        Map<String, Integer> map = getWeight();
        // Sorts by weight, highest first, and copies into a LinkedHashMap so callers iterate in
        // that order. Entries with equal weights, such as the two loopback hosts, have no defined
        // relative order.
        map.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEachOrdered(x -> {
            result.put(x.getKey(), x.getValue());
        });
        return result;
    }

    public Map<String, Integer> getWeight() {
        Map<String, Integer> map = new HashMap<>();
        // Loopback hosts get the largest int weight. A configured entry for either name replaces
        // it, because put overwrites.
        map.put("localhost", Integer.MAX_VALUE);
        map.put("127.0.0.1", Integer.MAX_VALUE);

        int i = 0;
        String host = null;
        // Scans index 0, 1, 2 and stops at the first blank or missing host, so a gap ends the
        // list: with hosts at [0] and [2], only [0] is read. A host with no weight gets 0, and a
        // repeated host keeps its later weight.
        do {
            host = env.getProperty(String.format(weightHostKey, i));
            if (StringUtil.isNotBlank(host)) {
                map.put(host, env.getProperty(String.format(weightWeightKey, i), Integer.class, 0));
            }
            i++;
        } while (StringUtil.isNotBlank(host));
        return map;
    }

    public String getPidFilePath() {
        if (env.containsProperty(pidFilePathKey)) {
            return env.getProperty(pidFilePathKey, ClassUtils.getDefaultClassLoader().getResource("").getPath());
        }
        return this.pidFilePath;
    }

    public String getPermissionMode() {
        if (env.containsProperty(permissionModeKey)) {
            return env.getProperty(permissionModeKey, permissionModeExclusion);
        }
        return permissionMode;
    }

    public String getPidFile() {
        if (env.containsProperty(pidFileKey)) {
            return env.getProperty(pidFileKey, "pid");
        }
        return this.pidFile;
    }

    public String getId() {
        if (env.containsProperty(idKey)) {
            return env.getProperty(idKey, "lc");
        }
        return this.id;
    }

    public String getPrefix() {
        // The default is "ibps." plus spring.profiles.active, for example ibps.dev when the active
        // profile is dev.
        String df = "ibps."+env.getProperty("spring.profiles.active");
        if(env.containsProperty(prefixKey)) {
            return env.getProperty(prefixKey, df);
        }
        return df;
    }

    public String getVersion() {
        if (env.containsProperty(versionKey)) {
            return env.getProperty(versionKey, "3.0");
        }
        return this.version;
    }

    public String getName() {
        if (env.containsProperty(nameKey)) {
            return env.getProperty(nameKey, "ibps-v3");
        }
        return this.name;
    }

    public String getIpAddress() {
        if (env.containsProperty(ipAddressKey)) {
            return env.getProperty(ipAddressKey, "127.0.0.1");
        }
        return this.ipAddress;
    }

    public String getPort() {
        if (env.containsProperty(portKey)) {
            return env.getProperty(portKey, "-1");
        }
        return this.port;
    }

    public boolean isResolveLazily() {
        if (env.containsProperty(resolveLazilyKey)) {
            return env.getProperty(resolveLazilyKey, Boolean.class, true);
        }
        return this.resolveLazily;
    }
    public boolean isLimit() {
        if (env.containsProperty(limitKey)) {
            return env.getProperty(limitKey, Boolean.class, true);
        }
        return this.limit;
    }
    public long getMaxUploadSize() {
        if (env.containsProperty(maxUploadSizeKey)) {
            return  env.getProperty(maxUploadSizeKey, Long.class, this.maxUploadSize);
        }
        return this.maxUploadSize;
    }
    public int getMaxInMemorySize() {
        if (env.containsProperty(maxInMemorySizeKey)) {
            return env.getProperty(maxInMemorySizeKey, Integer.class, this.maxInMemorySize);
        }
        return this.maxInMemorySize;
    }

    public String getPidFileFullPath(){
        String fullFilePath = getPidFilePath();
        // The trailing slash is trimmed before joining, so "/opt/app/" and "/opt/app" both give
        // "/opt/app/pid" when no pid file name is set.
        fullFilePath = StringUtil.trimSufffix(fullFilePath, "/");

        String defaultPidFile = "pid";
        // A null or empty pid file name falls back to "pid". getPidFile re-reads the environment
        // on each call here.
        if (null != getPidFile() && !"".equals(getPidFile())) {
            return fullFilePath + "/" + getPidFile();
        } else {
            return fullFilePath + "/" + defaultPidFile;
        }
    }
}
