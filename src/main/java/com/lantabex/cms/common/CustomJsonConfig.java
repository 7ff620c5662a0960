package com.lantabex.cms.common;

import net.sf.json.JsonConfig;

/**
 * The project's JSON settings, shared by every conversion in JsonUtils.
 */
public class CustomJsonConfig extends JsonConfig {
}
