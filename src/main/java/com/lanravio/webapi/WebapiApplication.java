/*
 * Starts the Spring Boot application. @EnableScheduling turns on the running of @Scheduled methods
 * in the beans it scans.
 */
package com.lanravio.webapi;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class WebapiApplication {

	public static void main(String[] args) {
		SpringApplication.run(WebapiApplication.class, args);
	}
}
