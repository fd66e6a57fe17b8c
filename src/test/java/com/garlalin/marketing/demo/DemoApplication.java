package com.garlalin.marketing.demo;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The host application of the web tests: its controller and the library's web parts.
 */
@SpringBootApplication(scanBasePackages = {"com.garlalin.marketing.demo", "com.garlalin.framework.auth"})
public class DemoApplication {
}
