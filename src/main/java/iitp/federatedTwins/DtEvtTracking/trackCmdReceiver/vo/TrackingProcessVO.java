package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.vo;

import lombok.Data;

/**
 * One tracking process of a command. evntCondition and evntEndDt hold JSON text; trckPrcIdtifierBF
 * keeps the client's identifier once the validator has replaced trckPrcIdtifier.
 */
@Data
public class TrackingProcessVO {

	private int requestTrackingId;
	private String trckTp;
	private String trckPrcIdtifier;
	private String trckPrcIdtifierBF;
	private String trckTopic;
	private String trckValInfo;
	private int bufferSize;
	private String dtFltTp;
	private String evntDelay;
	private String federatedTwinId;
	private String federatedDigitalObjectId;
	private String digitalTwinId;
	private String digitalObjId;
	private String evntCondition;
	private int evntOccrCnt;
	private String evntEndDt;
}
