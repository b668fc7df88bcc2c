/*
 * Declares the tracking-command operations: registering a command, force-stopping a request or its
 * processes, reading one request with its processes, and listing requests. Results come back as
 * ordered maps or an HTTP status.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.service;

import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.vo.TrackingCommandVO;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.springframework.http.HttpStatus;

public interface TrackingCommandService {
	
	public LinkedHashMap<String, Object> procRequestTrackingCommand(TrackingCommandVO trackingCommand) throws Exception;
	
	public HttpStatus procDeleteTrackingCommand(HashMap<String, String> map) throws Exception;
	
	public LinkedHashMap<String, Object> findTrckProcList(String trackingIdentifier) throws Exception;
	
	public LinkedHashMap<String, Object> findTrckReqList() throws Exception;
}
