/*
 * Stores a tracking command as one request row plus one process row per entry, publishes the new
 * request id to RabbitMQ, and lets callers read requests with their processes or force-stop them.
 * procRequestTrackingCommand runs the insert through the Spring bean, so the @Transactional method
 * commits or rolls back as a whole, and only then sends the message. If a later step fails, it
 * marks the request CS99 and its processes TRS99 in a second transaction. Reads return
 * LinkedHashMaps of JSONObjects and throw when nothing matches. The CTRL_CMD_REQ_RECORDING_TYPE
 * flag, shared by every write path, decides whether status-change history rows are written
 * alongside each status change.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.service.impl;

import com.google.gson.Gson;

import iitp.federatedTwins.DtEvtTracking.common.dto.DataEventTrackingRequestInfo;
import iitp.federatedTwins.DtEvtTracking.common.dto.TrackingProcessInfo;
import iitp.federatedTwins.DtEvtTracking.common.dto.TrackingProcessStatusChangeRecord;
import iitp.federatedTwins.DtEvtTracking.common.dto.TrackingStatusChangeRecord;
import iitp.federatedTwins.DtEvtTracking.common.mapper.DataEventTrackingRequestInfoMapper;
import iitp.federatedTwins.DtEvtTracking.common.mapper.TrackingProcessInfoMapper;
import iitp.federatedTwins.DtEvtTracking.common.mapper.TrackingProcessStatusChangeRecordMapper;
import iitp.federatedTwins.DtEvtTracking.common.mapper.TrackingStatusChangeRecordMapper;
import iitp.federatedTwins.DtEvtTracking.common.util.Constant;
import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.component.RabbitMQComponent;
import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.parser.TrackingCmdFactory;
import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.service.TrackingCommandService;
import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.vo.TrackingCommandVO;
import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.vo.TrackingProcessVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TrackingCommandServiceImpl implements TrackingCommandService{
	
	
	/**
	 * Turns the incoming command and each process VO into the records that get inserted; those
	 * records supply the identifiers and statuses echoed back to the caller and written to
	 * history.
	 */
	@Autowired
	private TrackingCmdFactory  		trackingCmdFactory;
	@Autowired
	private TrackingStatusChangeRecordMapper statusChangeHisMapper;
	private final DataEventTrackingRequestInfoMapper dtEvTrckReqInfoMapper;
	private final TrackingProcessInfoMapper trackingProcessInfoMapper;
	private final TrackingProcessStatusChangeRecordMapper trackingProcStatusChangeHisMapper;
	@Autowired
	RabbitMQComponent rabbitMqComponent;
	@Autowired
	ApplicationContext ctx;
	private final Logger logger = LoggerFactory.getLogger(TrackingCommandServiceImpl.class);
	
	/**
	 * The three mappers are constructor-injected and final; the remaining collaborators are
	 * field-injected after construction.
	 */
	public TrackingCommandServiceImpl(DataEventTrackingRequestInfoMapper dtEvTrckReqInfoMapper,
								TrackingProcessInfoMapper trackingProcessInfoMapper,
								TrackingProcessStatusChangeRecordMapper trackingProcStatusChangeHisMapper) {
		
		this.dtEvTrckReqInfoMapper = dtEvTrckReqInfoMapper;
		this.trackingProcessInfoMapper    = trackingProcessInfoMapper;
		this.trackingProcStatusChangeHisMapper = trackingProcStatusChangeHisMapper;
	}
	/**
	 * Read from the CTRL_CMD_REQ_RECORDING_TYPE property at injection, replacing the false
	 * initializer; when true, each status change made here also gets a history row.
	 */
	@Value("${CTRL_CMD_REQ_RECORDING_TYPE}")
	public boolean CTRL_CMD_REQ_RECORDING_TYPE = false;

	/**
	 * Looks up one request by its tracking identifier, then its processes by the request's
	 * internal id, and returns trckReqInfo and trckProcInfoList. Throws when the request is not
	 * found or has no processes.
	 */
	@Override
	public LinkedHashMap<String, Object> findTrckProcList(String trackingIdentifier) throws Exception {
		
		logger.info("uuid-reqIdentifier : {}", trackingIdentifier);
		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("trackingIdentifier", trackingIdentifier);
		DataEventTrackingRequestInfo dataEventTrackingRequestInfo = dtEvTrckReqInfoMapper.getDataEventTrackingRequestInfoParam(param);
		JSONObject request = new JSONObject();
		List<JSONObject> addList = new ArrayList<JSONObject>();
		if( dataEventTrackingRequestInfo != null) {
			request.put("req_identifier", dataEventTrackingRequestInfo.getReqIdentifier()) ;
			request.put("uuid-reqIdentifier", dataEventTrackingRequestInfo.getTrackingIdentifier()) ;
			request.put("reqTrckCmdStatus", dataEventTrackingRequestInfo.getReqTrckCmdStatus()) ;
			request.put("reqTrckCmdTime", dataEventTrackingRequestInfo.getReqTrckCmdTime()) ;
			request.put("reqStatusChangeTime", dataEventTrackingRequestInfo.getReqStatusChangeTime()) ;
			
			// param still holds trackingIdentifier, so the process query receives both keys.
			param.put("requestTrackingId", dataEventTrackingRequestInfo.getRequestTrackingId());
			List<TrackingProcessInfo> procList = trackingProcessInfoMapper.getTrackingProcessList(param);
			if( procList == null || procList.isEmpty()) {
				throw new Exception("***** procList is null or Empty *****");
			}
			for( int i = 0; i < procList.size(); i++){
				JSONObject process = new JSONObject();
				process.put("trckPrcIdtifier", procList.get(i).getTrckPrcIdtifier() );
				process.put("trackingProcessIdentifier", procList.get(i).getTrackingProcessIdentifier() );
				process.put("trackingProcessType", procList.get(i).getTrackingProcessType() );
				process.put("createTime", procList.get(i).getCreateTime() );
				process.put("trackingStatusChangeTime", procList.get(i).getTrackingStatusChangeTime() );
				process.put("trackingStatus", procList.get(i).getTrackingStatus() );
				addList.add(process);
			}
			// The query map is cleared and reused as the result, so only the two output keys
			// remain.
			param.clear();
			param.put("trckReqInfo", request);
			param.put("trckProcInfoList", addList);
			
			return param;

		} else {
			throw new Exception("***** dataEventTrackingRequestInfo is null or Empty *****");
		}
	}

	/**
	 * Lists the requests whose status is CS02, each with a processCnt, under trckReqInfoList.
	 * Throws when none match instead of returning an empty list.
	 */
	@Override
	public LinkedHashMap<String, Object> findTrckReqList() throws Exception {
	
		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("reqTrckCmdStatus",  "CS02");
		List<JSONObject> dataList = new ArrayList<JSONObject>();
		List<DataEventTrackingRequestInfo> dtEtTrckReqList = dtEvTrckReqInfoMapper.getDataEventTrackingRequestList(param);
		
		if( dtEtTrckReqList != null && !dtEtTrckReqList.isEmpty()) {
			for (int i = 0; i < dtEtTrckReqList.size(); i ++) {
				// param keeps reqTrckCmdStatus=CS02, and this requestTrackingId is overwritten on
				// each pass, so each process query is filtered by both.
				param.put("requestTrackingId", dtEtTrckReqList.get(i).getRequestTrackingId());
				
				List<TrackingProcessInfo> pList = trackingProcessInfoMapper.getTrackingProcessList(param);
				
				JSONObject request = new JSONObject();
				request.put("reqIdentifier", dtEtTrckReqList.get(i).getReqIdentifier()) ;
				request.put("uuid-reqIdentifier", dtEtTrckReqList.get(i).getTrackingIdentifier()) ;
				request.put("reqTrckCmdStatus", dtEtTrckReqList.get(i).getReqTrckCmdStatus()) ;
				request.put("reqTrckCmdTime", dtEtTrckReqList.get(i).getReqTrckCmdTime()) ;
				request.put("reqStatusChangeTime", dtEtTrckReqList.get(i).getReqStatusChangeTime()) ;
				// Only the number of processes is kept, not their details.
				request.put("processCnt", pList.size());
				
				dataList.add(request);
			}
			
			param.clear();
			param.put("trckReqInfoList", dataList);
			
			return param;
			
		}else {
			throw new Exception("***** dtEtTrckReqList is null  or Empty *****");
		}
		
	}

	/**
	 * Force-stops the processes of one request: matching processes are set to TRS66 and, when mode
	 * is A, the request itself is set to CS66. Any failure, including no match, is caught, logged
	 * and reported as the server-error status instead of being thrown; success returns
	 * Constant.HTTP_OK_STAT.
	 */
	@Override
	public HttpStatus procDeleteTrackingCommand(HashMap<String, String> map) throws Exception {
		
		HttpStatus procStat = Constant.HTTP_SERVER_ERROR_STAT;
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		
		try {
			
			param.put("trackingIdentifier", map.get("trackingIdentifier"));
			
			ArrayList<String> stsList = new ArrayList<String>();
			// Unless opType is AD, only requests in CS01 or CS02 qualify; with AD the status
			// filter is left out, so a request in any status is found.
			if(!"AD".equals(map.get("opType"))) {
				stsList.add("CS01");
				stsList.add("CS02");
				param.put("reqTrckCmdStatusList", stsList);
			}
			
			List<DataEventTrackingRequestInfo> reqInfoList = dtEvTrckReqInfoMapper.getDataEventTrackingRequestList(param);
			if(reqInfoList == null || reqInfoList.size() < 1) {
				throw new Exception("***** uuid-reqIdentifier is unprocessible status or not searched *****");
			}
			// Only the first matching request is acted on.
			DataEventTrackingRequestInfo trckInfo = reqInfoList.get(0);
			// for trackingProcInfo search
			if(map.get("trckPrcIdtifier") != null && !"".equals(map.get("trckPrcIdtifier"))) {
				// A missing or empty trckPrcIdtifier leaves the key out, so the process query is
				// not narrowed to a single process.
				param.put("trckPrcIdtifier", map.get("trckPrcIdtifier"));
			}
			param.put("requestTrackingId", trckInfo.getRequestTrackingId() );
			
			// Outside AD mode, only processes in TRS00, TRS01, TRS05 or TRS10 can be stopped.
			if(!"AD".equals(map.get("opType"))) {
				stsList  =  new ArrayList<String>();
				stsList.add("TRS00");
				stsList.add("TRS01");
				stsList.add("TRS05");
				stsList.add("TRS10");
				param.put("trackingStatusList", stsList);
			}

			List<TrackingProcessInfo> trckList = trackingProcessInfoMapper.getTrackingProcessList(param) ;
			if(trckList == null || trckList.size() < 1 ) {
				throw new Exception("***** reqIdentifier || uuid-trckPrcIdtifier is unprocessible status or not searched *****");
			}
			
			// Collects the ids for one bulk update; for example, matches with ids 7 and 9 give [7,
			// 9], and both are set to TRS66 below.
			List<Integer> trackingProcessIdList = new ArrayList<Integer>();
			for ( TrackingProcessInfo tpInfo : trckList ) 
				trackingProcessIdList.add(tpInfo.getTrackingProcessId());
			
			// Cleared so the filter keys (trackingIdentifier, status lists, trckPrcIdtifier) do
			// not reach the update; only the request id, the id list and the new status remain.
			param.clear();
			param.put("requestTrackingId", trckInfo.getRequestTrackingId() );
			param.put("trackingProcessIdList", trackingProcessIdList);
			param.put("trackingStatus",  "TRS66");
			trackingProcessInfoMapper.updateTrackingProcessByParam(param);
			
			// The history insert reuses the same param, so it sees the same id list and TRS66,
			// plus the message.
			if( CTRL_CMD_REQ_RECORDING_TYPE ) { 
				param.put("statusResultMsg", "********  Force Tracking Process Killed *********");
				trackingProcStatusChangeHisMapper.insertTrackingProcChangeHisMultiList(param);
			}
			// Mode A also stops the request itself, not just the selected processes.
			if("A".equals(map.get("mode"))) {
				DataEventTrackingRequestInfo dataEventTrackingRequestInfo = new DataEventTrackingRequestInfo();
				dataEventTrackingRequestInfo.setRequestTrackingId( trckInfo.getRequestTrackingId() );
				dataEventTrackingRequestInfo.setReqTrckCmdStatus( "CS66" );
				dtEvTrckReqInfoMapper.updateDataEventTrackingRequest( dataEventTrackingRequestInfo );
				if( CTRL_CMD_REQ_RECORDING_TYPE ) {
					TrackingStatusChangeRecord trackingStatusChangeRecord = new TrackingStatusChangeRecord();
					trackingStatusChangeRecord.setRequestTrackingId(  trckInfo.getRequestTrackingId() );
					trackingStatusChangeRecord.setChangeStatus( "CS66" );
					trackingStatusChangeRecord.setStatusResultMsg("********  Force Request Tracking Info Killed  *********");
					statusChangeHisMapper.insertTrackingStatusChangeHistory(trackingStatusChangeRecord);
				}
				
			}
			
			procStat = Constant.HTTP_OK_STAT;
		} catch (Exception e) {
			
			// The exception is not rethrown; the caller learns of the failure only through the
			// returned status.
			logger.error("Error Message : {}", e);
			procStat =  Constant.HTTP_SERVER_ERROR_STAT;
		} finally {
			
		}	
		
		return procStat;
	}


	/**
	 * Returns reqIdentifier, uuid-reqIdentifier and trckProcInfo as strings. Failures are logged
	 * and rethrown, and the finally block then decides whether to mark the stored request as
	 * failed.
	 */
	@Override
	public LinkedHashMap<String, Object> procRequestTrackingCommand( TrackingCommandVO trackingCommand ) throws Exception {
		HttpStatus procStat = Constant.HTTP_SERVER_ERROR_STAT;
		HashMap<String,String> param = new HashMap<String, String>();
		LinkedHashMap<String,Object> map = new LinkedHashMap<String, Object>();
		try {	
		 
		    // Called through the Spring proxy so that its transaction applies.
		    HashMap<String, Object> data = ctx.getBean(TrackingCommandServiceImpl.class).insertRequesttrackingCommand ( trackingCommand );
		    
		    // toString() on each value relies on the insert having set all three keys, which it
		    // does whenever it returns normally.
		    map.put("reqIdentifier", data.get("reqIdentifier").toString()); 
			map.put("uuid-reqIdentifier", data.get("trackingIdentifier").toString());
			map.put("trckProcInfo", data.get("trckProcInfo").toString());
		    
			logger.info("procRequestTrackingCommand requestTrackingId : {}", data.get("requestTrackingId") );
		    // Filled only after the insert returns; if the insert failed, it rolled back and there is
		    // no request for the failure branch in finally to mark.
		    param.put("requestTrackingId", String.valueOf(data.get("requestTrackingId"))  );
		    
		    // The published message carries only the request id, as a string.
		    JSONObject json = new JSONObject();
			json.put("requestTrackingId", String.valueOf(data.get("requestTrackingId")));
		    rabbitMqComponent.sendMessage(json, "iitp.federatedTwins.DtEvtTracking.trackCmdPublisher.tracking.command.send");

		    // Set only after publishing succeeds, so a send failure leaves the server-error status
		    // that the finally block checks.
		    procStat = Constant.HTTP_CREATE_STAT;
		} catch (Exception e) {
			
			logger.error("Error Message : {}", e);
			procStat = Constant.HTTP_SERVER_ERROR_STAT;
			throw e;
		} finally {
			try {
				// Marking runs only when the insert committed but a later step failed. For
				// example, the insert returns id 42 and sendMessage throws, so param holds "42"
				// and request 42 becomes CS99 with its processes TRS99.
				if( procStat == Constant.HTTP_SERVER_ERROR_STAT && param.containsKey("requestTrackingId") ) {
					 ctx.getBean(TrackingCommandServiceImpl.class).updateStatusCtrlProcCmdData(param);
					
				}
			} catch (Exception e) {
				// Errors while marking are printed and swallowed, so the exception rethrown from
				// the catch block still propagates.
				e.printStackTrace();
				procStat = Constant.HTTP_SERVER_ERROR_STAT;
			}
		}
				
		return map;
		
	}
	
	/**
	 * Inserts the request and then one process per VO in one transaction that rolls back on any
	 * exception; each insert's generated id is read back from the record passed in. Returns
	 * trackingIdentifier, reqIdentifier, requestTrackingId and trckProcInfo.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public HashMap<String, Object> insertRequesttrackingCommand( TrackingCommandVO trackingCommand) throws Exception {
		int requestTrackingId = -1, regCnt = 0;
		int trackingProcessId = -1, regSeqCnt = 0, i = 0;
		HashMap<String, Object> data = new HashMap<String, Object>();
		LinkedHashMap<String, Object> info = new LinkedHashMap<>();
		// Sized to the process count, so entry i matches the i-th VO.
		String[] trckProcInfo = new String[trackingCommand.getTrckProcInfo().length];
		Gson gson = new Gson();
		
				
		DataEventTrackingRequestInfo requestInfo = trackingCmdFactory.makeDefaultTrackingCmdInfo(trackingCommand);
		data.put("trackingIdentifier",requestInfo.getTrackingIdentifier());
		data.put("reqIdentifier",requestInfo.getReqIdentifier());
		// regCnt is the inserted row count; 0 aborts with a RuntimeException and rolls back.
		regCnt = dtEvTrckReqInfoMapper.insertDataEventTrackingRequest(requestInfo); 
		if( regCnt  > 0 ) {
			// The generated id is read back from requestInfo after the insert; a value of -1 or less
			// aborts the whole command.
			requestTrackingId = requestInfo.getRequestTrackingId();
			if( requestTrackingId > -1 ) {
				data.put("requestTrackingId", requestTrackingId);
				
				if( CTRL_CMD_REQ_RECORDING_TYPE ) {
					TrackingStatusChangeRecord trckCh = new TrackingStatusChangeRecord();
					trckCh.setRequestTrackingId(requestTrackingId);
					trckCh.setChangeStatus(requestInfo.getReqTrckCmdStatus());
					trckCh.setStatusResultMsg("Request Command Insert Success");
					statusChangeHisMapper.insertTrackingStatusChangeHistory(trckCh);
				}
			} else 
				throw new RuntimeException("****************  TRACKING PROCESS Command Insert Processing Runtime Error *******************");

			for (TrackingProcessVO trackingProcess : trackingCommand.getTrckProcInfo()) {

				// Reset on each pass so a failed insert cannot reuse the previous process id.
				trackingProcessId = -1;
				regSeqCnt = 0;
				
				// Each process is linked to its parent request before the factory builds its
				// record.
				trackingProcess.setRequestTrackingId(requestTrackingId);

				TrackingProcessInfo procInfo = trackingCmdFactory.makeDefaultTrackingCmdProcessInfo(trackingProcess);

				// info is reused across passes, but each pass overwrites all three keys and
				// serializes at once, so entry i holds only process i's values.
				info.put("trckTp",procInfo.getTrackingProcessType());
				info.put("trckPrcIdtifier",procInfo.getTrckPrcIdtifier());
				info.put("uuid-trckPrcIdtifier",procInfo.getTrackingProcessIdentifier());

				// For example, two processes give two JSON strings, which Arrays.toString later
				// joins as "[{...}, {...}]".
				trckProcInfo[i] = gson.toJson(info);
				i++;
		
				regSeqCnt = trackingProcessInfoMapper.insertTrackingProcess(procInfo);
				
				
				// A zero row count leaves trackingProcessId at -1, which throws below and rolls
				// back the request and any earlier processes too.
				if( regSeqCnt > 0  ) 
					trackingProcessId = procInfo.getTrackingProcessId();

				if( trackingProcessId > -1 ) {
					if( CTRL_CMD_REQ_RECORDING_TYPE ) {
						TrackingProcessStatusChangeRecord trcksh = new TrackingProcessStatusChangeRecord();
						trcksh.setTrackingProcessId(trackingProcessId);
						trcksh.setRequestTrackingId(requestTrackingId);
						trcksh.setChangeStatus(procInfo.getTrackingStatus());
						trcksh.setStatusResultMsg("Request Command Process Insert Success");
						trackingProcStatusChangeHisMapper.insertProcessStatusChangeHistory(trcksh);
					}
				} else 
					throw new RuntimeException("****************  Request Tracking Command Insert Processing Runtime Error *******************");

			}

		} else 
			throw new RuntimeException("****************  Request Command Insert Processing Runtime Error *******************");

		// Stored as a single string, which the caller returns as is.
		data.put("trckProcInfo",Arrays.toString(trckProcInfo));

		return data;
	}
	
	/**
	 * Marks a request CS99 and, in the same transaction, updates its processes to TRS99 using only
	 * requestTrackingId as the filter. The id arrives as a string; Integer.valueOf throws
	 * NumberFormatException on a non-numeric value.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED, rollbackFor = Exception.class) 
	public void updateStatusCtrlProcCmdData( HashMap<String, String> param) throws Exception {
		
		DataEventTrackingRequestInfo trackingCommand = new DataEventTrackingRequestInfo();
		trackingCommand.setRequestTrackingId(Integer.valueOf(param.get("requestTrackingId")));
		trackingCommand.setReqTrckCmdStatus( "CS99" );
		dtEvTrckReqInfoMapper.updateDataEventTrackingRequest(trackingCommand);
		HashMap<String,Object> data = new HashMap<String, Object>();
		data.put("requestTrackingId", Integer.valueOf(param.get("requestTrackingId")));
		data.put("trackingStatus", "TRS99");
		trackingProcessInfoMapper.updateTrackingProcessByParam(data);
	}

	
}
