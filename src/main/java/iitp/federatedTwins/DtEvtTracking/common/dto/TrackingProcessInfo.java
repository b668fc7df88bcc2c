package iitp.federatedTwins.DtEvtTracking.common.dto;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * A row of tracking_process_info: one process of a tracking command. trackingProcessIdentifier is
 * the generated identifier, trckPrcIdtifier the client's own.
 */
@Data
public class TrackingProcessInfo {

	private int trackingProcessId;
	private int requestTrackingId;
	private String trackingProcessType;
	private String trackingProcessIdentifier;
	private String trckPrcIdtifier;
	private String trackingKafkaTopic;
	private String trackingValueInfo;
	private int bufferSize;
	private String dataFilterType;
	private String eventDelay;
	private String federatedTwinId;
	private String federatedDigitalObjectId;
	private String digitalTwinId;
	private String digitalObjectId;
	private String trackingCommand;
	private String eventCondition;
	private int eventOccurredCount;
	private String eventEndDate;
	private String trackingStatus;
	private LocalDateTime createTime;
	private LocalDateTime trackingStatusChangeTime;
}
