/*
 * Entry point that starts Spring Boot with auto-configuration and component scanning rooted at
 * this class's package.
 */
package cn.mimebex;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SpringbootHelperApplication {

	public static void main(String[] args) {
		SpringApplication.run(SpringbootHelperApplication.class, args);
	}
}
