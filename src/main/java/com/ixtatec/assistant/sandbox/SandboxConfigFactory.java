/*
 * Supplies default config values: createConfig ignores its context and returns a new
 * DefaultConfig, whose populate puts false, 0 and an empty set under three keys.
 */
package com.ixtatec.assistant.sandbox;

import android.content.Context;

import com.ixtatec.assistant.ConfigSource;

import java.util.HashSet;
import java.util.Map;

public class SandboxConfigFactory {

    public static ConfigSource.Defaults createConfig(Context context) {
        return new DefaultConfig();
    }

    public static class DefaultConfig implements ConfigSource.Defaults {
        @Override
        public void populate(Map<String, Object> map) {
            map.put("has_show_guide_page", Boolean.FALSE);// 是否显示了引导页
            map.put("version_code", 0);// 版本CODE
            // A new set on each call, so separate maps never share it.
            map.put("plugin_support_apps", new HashSet<String>());
        }
    }
}
