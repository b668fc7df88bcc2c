/*
 * Boots the Spring application that hosts the tracking-command receiver. It scans the shared
 * DtEvtTracking package for components and MyBatis mapper interfaces, and enables Feign clients
 * and Eureka registration. Its lifecycle callbacks call connect once the bean is built and
 * disconnect before it is destroyed; both only write a line to standard output.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.netflix.eureka.EnableEurekaClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;

/**
 * Component and mapper scanning start at the parent DtEvtTracking package, so beans from sibling
 * packages such as common.util are picked up too.
 */
@SpringBootApplication(scanBasePackages="iitp.federatedTwins.DtEvtTracking")
@ComponentScan("iitp.federatedTwins.DtEvtTracking")
@MapperScan(value={"iitp.federatedTwins.DtEvtTracking.*.mapper"})
@EnableFeignClients
@EnableEurekaClient
public class TrackingCommandReceiverApplication {

	public static void main(String[] args) {
		SpringApplication.run(TrackingCommandReceiverApplication.class, args);
	}


	//초기화 콜백
	@PostConstruct
	public void init(){
		System.out.println("초기화 콜백");
		connect();
	}

	//종료 콜백
	@PreDestroy
	public void close(){
		System.out.println("종료 전 콜백");
		disconnect();
	}

	public void connect() {
		System.out.println("연결 완료 - message : ");
	}

	public void disconnect() {
		System.out.println("연결 종료");
	}
}
