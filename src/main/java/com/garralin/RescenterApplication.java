/*
 * Starts the Spring Boot application; the annotations on this class also switch on asynchronous
 * method execution and scheduled tasks.
 */
package com.garralin;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableAsync
@EnableScheduling
public class RescenterApplication {

	public static void main(String[] args) {
		SpringApplication.run(RescenterApplication.class, args);
	}
}
