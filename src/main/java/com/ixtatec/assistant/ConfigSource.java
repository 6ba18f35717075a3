package com.ixtatec.assistant;

import java.util.Map;

/**
 * Config source of the sandbox.
 */
public interface ConfigSource {

    /**
     * Puts the default values into the config map.
     */
    interface Defaults {
        void populate(Map<String, Object> map);
    }
}
