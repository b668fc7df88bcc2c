/*
 * Builds the persistence DTOs from command and process value objects that have already been
 * checked by TrackingCmdValidator. One method makes the request record: the whole process list is
 * serialised to JSON, status "CS01" is set, and a fresh tracking identifier is drawn. The other
 * copies one process VO field by field into a TrackingProcessInfo with status "TRS00". Both
 * methods build new objects on each call and share no state.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.parser;

import com.fasterxml.jackson.databind.ObjectMapper;

import iitp.federatedTwins.DtEvtTracking.common.dto.DataEventTrackingRequestInfo;
import iitp.federatedTwins.DtEvtTracking.common.dto.TrackingProcessInfo;
import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.vo.TrackingCommandVO;
import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.vo.TrackingProcessVO;

import java.util.UUID;

import org.json.simple.JSONObject;
import org.springframework.stereotype.Component;

@Component
public class TrackingCmdFactory{
	
	/**
	 * Copies the callback URL and request identifier unchanged from the VO; the identifier that
	 * ties the stored request together is generated here, not taken from the client.
	 */
	public DataEventTrackingRequestInfo makeDefaultTrackingCmdInfo(TrackingCommandVO trckVo) throws Exception {
		DataEventTrackingRequestInfo requestInfo = new DataEventTrackingRequestInfo();
		ObjectMapper objectMapper = new ObjectMapper();
            
		// Jackson writes the TrackingProcessVO array as a JSON array built through its getters. If
		// validation ran first, this array already carries the regenerated identifiers and
		// rewritten event conditions.
		String trckVoJson = objectMapper.writeValueAsString(trckVo.getTrckProcInfo());

		requestInfo.setReqTrackingCmd(trckVoJson);
		requestInfo.setReqTrckCmdStatus("CS01");
		requestInfo.setResultCallbackUrl(trckVo.getCallBackURL());
		requestInfo.setReqIdentifier(trckVo.getReqIdentifier());
		// A new random UUID is drawn on every call, so building twice from the same VO gives two
		// different tracking identifiers.
		requestInfo.setTrackingIdentifier(UUID.randomUUID().toString());
		
		return requestInfo;
	}
	
	/**
	 * Maps each VO getter onto the matching DTO setter. Only trackingCommand and trackingStatus
	 * are derived here rather than copied.
	 */
	public TrackingProcessInfo makeDefaultTrackingCmdProcessInfo(TrackingProcessVO trckProcess) throws Exception {
		TrackingProcessInfo procInfo = new TrackingProcessInfo();
		
	    procInfo.setRequestTrackingId(trckProcess.getRequestTrackingId());
	    procInfo.setTrackingProcessType(trckProcess.getTrckTp());
	    // After valideteTrackingCommands, getTrckPrcIdtifier holds the generated UUID and
	    // getTrckPrcIdtifierBF holds the client's original identifier, so the DTO stores both.
	    procInfo.setTrackingProcessIdentifier(trckProcess.getTrckPrcIdtifier());
	    procInfo.setTrckPrcIdtifier(trckProcess.getTrckPrcIdtifierBF());
	    procInfo.setTrackingKafkaTopic(trckProcess.getTrckTopic());
	    procInfo.setTrackingValueInfo(trckProcess.getTrckValInfo());
	    procInfo.setBufferSize(trckProcess.getBufferSize());
	    procInfo.setDataFilterType(trckProcess.getDtFltTp());
	    procInfo.setEventDelay(trckProcess.getEvntDelay());
	    procInfo.setFederatedTwinId(trckProcess.getFederatedTwinId());
	    procInfo.setFederatedDigitalObjectId(trckProcess.getFederatedDigitalObjectId());
	    procInfo.setDigitalTwinId(trckProcess.getDigitalTwinId());
	    procInfo.setDigitalObjectId(trckProcess.getDigitalObjId());
	    
	    // The tracking command carries only the event delay; for a delay of 5 the stored text is
	    // {"evntDelay":5}.
	    JSONObject trckCmd = new JSONObject();
	    trckCmd.put ("evntDelay", trckProcess.getEvntDelay()); 
	    procInfo.setTrackingCommand(trckCmd.toJSONString());    
	    procInfo.setEventCondition(trckProcess.getEvntCondition());
	    procInfo.setEventOccurredCount(trckProcess.getEvntOccrCnt());
	    procInfo.setEventEndDate(trckProcess.getEvntEndDt());
	    // Every new process starts in status TRS00, whatever the VO holds.
	    procInfo.setTrackingStatus("TRS00");
	    
		return procInfo;
	}
	
}
