/*
 * Holds the authorization switches, default client credentials and two sets of URL exemptions, all
 * looked up from the Spring Environment on demand. The constructor seeds one set with paths exempt
 * from authorization and a second with paths exempt only from permission checks. Each getter call
 * merges the configured lists into these sets. isIgnoreUrl checks the first set and
 * isIgnorePermissionUrl checks both; both delegate to isIgnore. isIgnore tries an exact match and
 * then a segment-by-segment match in which a "*" or brace-wrapped segment matches any single
 * segment.
 */
package com.lc.ibps.cloud.config;

import cn.hutool.core.text.StrSpliter;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.base.core.util.string.StringValidator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class AuthorizationConfig {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private Environment env;

    public static final String enableKey = "authorization.enable";
    /**
     * Each filter switch is true when its key is absent. The true passed inside getProperty
     * applies only when the key exists but resolves to no value.
     */
    private boolean enable = true;

    public static final String accessTokenFilterEnableKey = "authorization.access-token-filter-enable";
    private boolean accessTokenFilterEnable = true;

    public static final String generatorFilterEnableKey = "authorization.generator-filter-enable";
    private boolean generatorFilterEnable = true;

    public static final String validatorFilterEnableKey = "authorization.validator-filter-enable";
    private boolean validatorFilterEnable = true;

    public static final String permissionFilterEnableKey = "authorization.permission-filter-enable";
    private boolean permissionFilterEnable = true;

    public static final String defaultClientKey = "authorization.default-client";
    private String defaultClient = "ibps";

    public static final String defaultSecretKey = "authorization.default-secret";
    private String defaultSecret = "<default-secret>";

    public static final String defaultUsernameKey = "authorization.default-username";
    private String defaultUsername = "admin";

    public static final String defaultPasswordKey = "authorization.default-password";
    /**
     * No initializer, so getDefaultPassword returns null unless authorization.default-password is
     * present.
     */
    private String defaultPassword;

    public static final String ignoreUrlsKey = "authorization.ignore-urls";
    /**
     * Nothing in this class removes entries: the constructor seeds these sets, and each getter
     * call adds the configured values to them.
     */
    private final Set<String> ignoreUrls = new HashSet<>(16);

    public static final String ignorePermissionUrlsKey = "authorization.ignore-permission-urls";
    private final Set<String> ignorePermissionUrls = new HashSet<>(16);

    public AuthorizationConfig() {
        // Three "*" segments followed by v2/api-docs, so this matches any path with exactly three
        // leading segments before /v2/api-docs, for example /ibps/platform/v3/v2/api-docs.
        ignoreUrls.add("/*/*/*/v2/api-docs");

        // The oauth2 endpoints appear twice, with the /ibps/oauth2/v3 prefix and bare further
        // down. Matching compares the whole path with no prefix stripped, so each form needs its
        // own entry.
        ignoreUrls.add("/ibps/oauth2/v3/authorize/apply");
        ignoreUrls.add("/ibps/oauth2/v3/authentication/apply");
        ignoreUrls.add("/ibps/oauth2/v3/authentication/switch");
        ignoreUrls.add("/ibps/oauth2/v3/authentication/switch/exit");
        ignoreUrls.add("/ibps/oauth2/v3/authentication/verify");
        ignoreUrls.add("/ibps/oauth2/v3/user/captcha");
        ignoreUrls.add("/ibps/oauth2/v3/user/login");
        ignoreUrls.add("/ibps/oauth2/v3/user/login/apply");
        ignoreUrls.add("/ibps/oauth2/v3/user/open");
        ignoreUrls.add("/ibps/oauth2/v3/user/register");
        ignoreUrls.add("/ibps/oauth2/v3/user/forget");
        ignoreUrls.add("/ibps/oauth2/v3/user/send/sms");

        ignoreUrls.add("/ibps/platform/v3/auth/api/grant/has/anonymous/api/grant");
        ignoreUrls.add("/ibps/platform/v3/auth/api/grant/has/api/grant");

        ignoreUrls.add("/ibps/platform/v3/service/demo/query");

        ignoreUrls.add("/authorize/apply");
        ignoreUrls.add("/authentication/apply");
        ignoreUrls.add("/authentication/switch");
        ignoreUrls.add("/authentication/switch/exit");
        ignoreUrls.add("/authentication/verify");
        ignoreUrls.add("/user/captcha");
        ignoreUrls.add("/user/login");
        ignoreUrls.add("/user/login/apply");
        ignoreUrls.add("/user/open");
        ignoreUrls.add("/user/register");
        ignoreUrls.add("/user/forget");
        ignoreUrls.add("/user/send/sms");

        ignoreUrls.add("/auth/api/grant/has/anonymous/api/grant");
        ignoreUrls.add("/auth/api/grant/has/api/grant");

        ignoreUrls.add("/swagger-ui.html");

        ignoreUrls.add("/v2/api-docs");
        ignoreUrls.add("/health");
        ignoreUrls.add("/env");
        ignoreUrls.add("/favicon.ico");

        //监控路由
        ignoreUrls.add("/cat/s/router");

        ignoreUrls.add("/service/demo/query");

        // Exempt only from permission checks, because isIgnoreUrl reads only the first set.
        ignorePermissionUrls.add("/auth/sub/system/findCurrentUserSubSystem");
        ignorePermissionUrls.add("/auth/resources/getMenuData");
    }

    public boolean isIgnoreUrl(String url) {
        return isIgnore(getIgnoreUrls(), url);
    }

    public boolean isIgnorePermissionUrl(String url) {
        // Any URL exempt from authorization is also exempt from permission checks, so the second
        // set needs to list only the extra paths.
        return isIgnore(getIgnoreUrls(), url) || isIgnore(getIgnorePermissionUrls(), url);
    }

    private boolean isIgnore(Set<String> ignoreUrls, String url) {
        // An exact hit on the whole string skips splitting. Both log arguments are the url because
        // the matched entry equals it.
        if (ignoreUrls.contains(url)) {
            logger.debug("ignore url: {} match {}.", url, url);
            return true;
        }

        //判断通配符等
        String[] urlArray = StrSpliter.splitPathToArray(url);
        for (String ignoreUrl : ignoreUrls) {
            String[] ignoreUrlArray = StrSpliter.splitPathToArray(ignoreUrl);
            if (urlArray.length != ignoreUrlArray.length) {
                continue;
            }

            String urlElement = null;
            String ignoreUrlElement = null;
            // A segment wrapped in braces works as a placeholder: /user/{id} matches /user/42 but
            // not /user/42/edit.
            String pattern = "^\\{.*\\}$";
            // isMatch is reset at every segment and the loop breaks on the first literal mismatch,
            // so after the loop it is true only when every segment matched.
            boolean isMatch = true;
            for (int i = 0, len = urlArray.length; i < len; i++) {
                urlElement = urlArray[i];
                ignoreUrlElement = ignoreUrlArray[i];

                if (StringValidator.valid(pattern, ignoreUrlElement) || "*".equals(ignoreUrlElement)) {
                    isMatch = true;
                } else {
                    if (!ignoreUrlElement.equals(urlElement)) {
                        isMatch = false;
                        break;
                    }
                    isMatch = true;
                }
            }

            if (isMatch) {
                logger.debug("ignore url: {} match {}.", url, ignoreUrl);
                return true;
            }
        }
        return false;
    }

    public Set<String> getIgnoreUrls() {
        // Configured entries are merged into the seeded set on every call, and the set absorbs
        // duplicates. The built-in defaults stay no matter what is configured.
        List<String> ignoreUrls =  EnvUtil.getProperties(env, ignoreUrlsKey, String.class);
        if(BeanUtils.isNotEmpty(ignoreUrls))
            this.ignoreUrls.addAll(ignoreUrls);
        return this.ignoreUrls;
    }

    public Set<String> getIgnorePermissionUrls() {
        List<String> ignorePermissionUrls =  EnvUtil.getProperties(env, ignorePermissionUrlsKey, String.class);
        if(BeanUtils.isNotEmpty(ignorePermissionUrls))
            this.ignorePermissionUrls.addAll(ignorePermissionUrls);
        return this.ignorePermissionUrls;
    }

    public boolean isEnable() {
        if(env.containsProperty(enableKey))
            return  env.getProperty(enableKey, Boolean.class, true);
        return this.enable;
    }

    public boolean isAccessTokenFilterEnable() {
        if(env.containsProperty(accessTokenFilterEnableKey))
            return  env.getProperty(accessTokenFilterEnableKey, Boolean.class, true);
        return this.accessTokenFilterEnable;
    }

    public boolean isGeneratorFilterEnable() {
        if(env.containsProperty(generatorFilterEnableKey))
            return  env.getProperty(generatorFilterEnableKey, Boolean.class, true);
        return this.generatorFilterEnable;
    }

    public boolean isValidatorFilterEnable() {
        if(env.containsProperty(validatorFilterEnableKey))
            return  env.getProperty(validatorFilterEnableKey, Boolean.class, true);
        return this.validatorFilterEnable;
    }

    public boolean isPermissionFilterEnable() {
        if(env.containsProperty(permissionFilterEnableKey))
            return  env.getProperty(permissionFilterEnableKey, Boolean.class, true);
        return this.permissionFilterEnable;
    }

    public String getDefaultClient() {
        if (env.containsProperty(defaultClientKey))
            return env.getProperty(defaultClientKey, defaultClient);
        return defaultClient;
    }

    public String getDefaultSecret() {
        if(env.containsProperty(defaultSecretKey))
            return  env.getProperty(defaultSecretKey, defaultSecret);
        return defaultSecret;
    }

    public String getDefaultUsername() {
        if(env.containsProperty(defaultUsernameKey))
            return  env.getProperty(defaultUsernameKey, defaultUsername);
        return defaultUsername;
    }

    public String getDefaultPassword() {
        if(env.containsProperty(defaultPasswordKey))
            return  env.getProperty(defaultPasswordKey, defaultPassword);
        return defaultPassword;
    }
}
