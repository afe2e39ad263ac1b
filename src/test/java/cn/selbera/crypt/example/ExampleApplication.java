/*
 * Minimal Spring Boot entry point whose component scan covers only cn.selbera.crypt.example, so
 * any crypt beans it uses must come from outside that scan.
 */
package cn.selbera.crypt.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * @Description 示例应用：引入本库的Spring Boot应用，只扫描自己的包
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
