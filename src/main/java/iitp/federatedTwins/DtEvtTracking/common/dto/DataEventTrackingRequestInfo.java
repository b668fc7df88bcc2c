/*
 * Carries one request row between DataEventTrackingRequestInfoMapper and its callers; Lombok @Data
 * generates its accessors, equals, hashCode and toString.
 */
package iitp.federatedTwins.DtEvtTracking.common.dto;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * A row of data_event_tracking_request_info: one received tracking command.
 */
@Data
public class DataEventTrackingRequestInfo {

	private int requestTrackingId;
	private String reqIdentifier;
	private String trackingIdentifier;
	private String reqTrackingCmd;
	private String reqTrckCmdStatus;
	private String resultCallbackUrl;
	private LocalDateTime reqTrckCmdTime;
	private LocalDateTime reqStatusChangeTime;
}
