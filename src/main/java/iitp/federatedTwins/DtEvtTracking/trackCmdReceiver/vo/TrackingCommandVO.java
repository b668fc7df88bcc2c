package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.vo;

import lombok.Data;

/**
 * Body of a tracking command request: the caller's request identifier, its callback URL and the
 * processes to track.
 */
@Data
public class TrackingCommandVO {

	private String reqIdentifier;
	private String callBackURL;
	private TrackingProcessVO[] trckProcInfo;
}
