/*
 * Stand-in for the outside VelocityUtil that the pager tags call, which no registry serves.
 * It holds only the members the tags use and hands the work on to Velocity 1.7.
 */
package org.springSupport.utils;

import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.app.VelocityEngine;

public class VelocityUtil {
    private final VelocityEngine engine;

    private VelocityUtil(VelocityEngine engine) {
        this.engine = engine;
    }

    /**
     * An engine with Velocity's default settings, already initialised.
     */
    public static VelocityEngine getVelocityEngine() {
        VelocityEngine engine = new VelocityEngine();
        engine.init();
        return engine;
    }

    public static VelocityUtil getVelocityUtil(String rootpath) {
        return getVelocityUtil(rootpath, null, null);
    }

    /**
     * Templates are loaded from files under rootpath; a null encoding keeps Velocity's default.
     */
    public static VelocityUtil getVelocityUtil(String rootpath, String inputEncoding, String outputEncoding) {
        Properties properties = new Properties();
        properties.setProperty("resource.loader", "file");
        properties.setProperty("file.resource.loader.path", rootpath);
        if (inputEncoding != null) {
            properties.setProperty("input.encoding", inputEncoding);
        }
        if (outputEncoding != null) {
            properties.setProperty("output.encoding", outputEncoding);
        }
        VelocityEngine engine = new VelocityEngine();
        engine.init(properties);
        return new VelocityUtil(engine);
    }

    public Template getTemplate(String name) throws Exception {
        return engine.getTemplate(name);
    }
}
