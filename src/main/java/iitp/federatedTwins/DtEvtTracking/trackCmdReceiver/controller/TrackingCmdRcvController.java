/*
 * Exposes REST endpoints under /fdt/detrck/rcv that list tracking processes, list requests,
 * register a validated tracking command and delete tracking processes. Each handler copies the
 * request's Content-Type header onto the response and delegates to TrackingCommandService. It
 * turns any exception into Constant.HTTP_SERVER_ERROR_STAT while still returning whatever body it
 * had built by then. The three delete routes send the service a string map with
 * trackingIdentifier, trckPrcIdtifier and a mode flag, and the service's returned status becomes
 * the response status.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.controller;

import iitp.federatedTwins.DtEvtTracking.common.util.Constant;
import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.parser.TrackingCmdValidator;
import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.service.TrackingCommandService;
import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.vo.TrackingCommandVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value="/fdt/detrck/rcv")
public class TrackingCmdRcvController {
	
	@Autowired
	ApplicationContext ctx;

	@Autowired
	TrackingCmdValidator trackingCmdValidator;

	private final TrackingCommandService trackingCommandService;
	private final Logger logger = LoggerFactory.getLogger(TrackingCmdRcvController.class);

	/**
	 * The service arrives through the constructor, while the validator and context are
	 * field-injected.
	 */
	public TrackingCmdRcvController(TrackingCommandService trackingCommandService) {
		this.trackingCommandService = trackingCommandService;
	}

	@GetMapping("/tracking-process-list/{uuid-reqIdentifier}")
	public ResponseEntity<?> getTrackingProcessList(
			HttpServletRequest request,
			@PathVariable("uuid-reqIdentifier") String trackingIdentifier
	) throws Exception {

		// The response advertises whatever Content-Type the caller declared on the request.
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Content-Type", request.getHeader("Content-Type"));

		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		// The default status is Constant.HTTP_CREATE_STAT; only an exception from the service
		// switches it to the server-error status.
		HttpStatus resultSts = Constant.HTTP_CREATE_STAT;

		logger.info("================ postReceiveControlCommands ================");

		logger.info("uuid-reqIdentifier : {}", trackingIdentifier);

		try {
			// On failure the body stays the empty map created above.
			map = trackingCommandService.findTrckProcList(trackingIdentifier);
		} catch(Exception e) {
			logger.error("Error Message : {}" , e);
			resultSts = Constant.HTTP_SERVER_ERROR_STAT;
		}
		return new ResponseEntity<>(map, httpHeaders, resultSts);

	}

	@GetMapping("/tracking-request-list")
	public ResponseEntity<?> getTrackingRequestList(
			HttpServletRequest request
	) throws Exception {

		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Content-Type", request.getHeader("Content-Type"));

		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		HttpStatus resultSts = Constant.HTTP_CREATE_STAT;

		logger.info("================ getTrackingRequestList ================");

		try {
			// On failure the body stays the empty map created above.
			map = trackingCommandService.findTrckReqList();
		} catch(Exception e) {
			logger.error("Error Message : {}" , e);
			resultSts = Constant.HTTP_SERVER_ERROR_STAT;
		}
		return new ResponseEntity<>(map, httpHeaders, resultSts);

	}

	@PostMapping("/tracking-commands")
	public ResponseEntity<?> postReceiveTrackingCommands(
			HttpServletRequest request, @RequestBody TrackingCommandVO trackingCommand) throws Exception {

		JSONParser parser = new JSONParser();
		JSONObject obj = new JSONObject();
		JSONArray arr = new JSONArray();
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Content-Type", request.getHeader("Content-Type"));

		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		HttpStatus resultSts = Constant.HTTP_CREATE_STAT;

		logger.info("================ postReceiveControlCommands ================");

		ArrayList<Object> trckProcInfoList = new ArrayList<Object>();
		try {

			// The validator's return value replaces the bound request body. If it throws, the
			// service is never called and the client gets an empty map with the server-error
			// status.
			trackingCommand = trackingCmdValidator.valideteTrackingCommands(trackingCommand);

			logger.info("================ procRequestControlCommand ================");

			// The map is assigned before trimming, so a later failure still returns the service's
			// full result, but under the error status.
			map = trackingCommandService.procRequestTrackingCommand(trackingCommand);
			// The trckProcInfo entry's toString must be JSON array text; it is re-parsed with
			// json-simple so each element can be read as a JSONObject. A missing entry throws a
			// NullPointerException that the catch turns into the error status.
			arr = (JSONArray) parser.parse(map.get("trckProcInfo").toString());

			// keep only the type and identifiers of each tracking process in the response
			for(int i=0 ; i<arr.size() ; i++) {

				LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
				obj = (JSONObject) arr.get(i);

				// Every element must carry all three keys, or toString on a missing one throws.
				// For example, an element
				// {"trckTp":"T","trckPrcIdtifier":"p1","uuid-trckPrcIdtifier":"u1","extra":1}
				// becomes {trckTp=T, trckPrcIdtifier=p1, uuid-trckPrcIdtifier=u1}.
				param.put("trckTp", obj.get("trckTp").toString());
				param.put("trckPrcIdtifier", obj.get("trckPrcIdtifier").toString());
				param.put("uuid-trckPrcIdtifier", obj.get("uuid-trckPrcIdtifier").toString());

				trckProcInfoList.add(param);
			}



			// This swaps in the trimmed list and leaves every other entry from the service map
			// unchanged.
			map.put("trckProcInfo", trckProcInfoList);
		} catch(Exception e) {
			logger.error("Error Message : {}" , e);
			resultSts = Constant.HTTP_SERVER_ERROR_STAT;
		}

		return new ResponseEntity<>(map, httpHeaders, resultSts);
	}

	@DeleteMapping("/tracking-commands/{uuid-reqIdentifier}/trckProcInfos")
	public ResponseEntity<JSONObject> deleteTrackingCommands(
			HttpServletRequest request,
			@PathVariable("uuid-reqIdentifier") String trackingIdentifier) throws Exception {

		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Content-Type", request.getHeader("Content-Type"));

		// This route has no process id in its path, so the service receives trckPrcIdtifier as
		// null with mode "A".
		String trckPrcIdtifier = null;

		HashMap<String, String> map = new HashMap<String, String>();
		// This is a placeholder; the status returned by the service replaces it.
		HttpStatus resultSts = Constant.HTTP_OK_STAT;

		logger.info("================ postReceiveControlCommands ================");

		try {
			map.put("trackingIdentifier", trackingIdentifier);
			map.put("trckPrcIdtifier", trckPrcIdtifier);

			logger.info("uuid-reqIdentifier : {}", trackingIdentifier);
			logger.info("uuid-trckPrcIdtifier : {}", trckPrcIdtifier);
			map.put("mode", "A");
			resultSts = trackingCommandService.procDeleteTrackingCommand(map);

		} catch(Exception e) {
			logger.error("Error Message : {}" , e);
			resultSts = Constant.HTTP_SERVER_ERROR_STAT;
		}
		// The request map, including the mode flag, is echoed back as the JSON body.
		return new ResponseEntity<>(new JSONObject(map), httpHeaders, resultSts);
	}

	@DeleteMapping("/tracking-commands/{uuid-reqIdentifier}/trckProcInfos/{uuid-trckPrcIdtifier}")
	public ResponseEntity<JSONObject> deleteTrackingCommand(
			HttpServletRequest request,
			@PathVariable("uuid-reqIdentifier") String trackingIdentifier,
			@PathVariable("uuid-trckPrcIdtifier") String trckPrcIdtifier) throws Exception {

		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Content-Type", request.getHeader("Content-Type"));

		HashMap<String, String> map = new HashMap<String, String>();
		HttpStatus resultSts = Constant.HTTP_OK_STAT;

		logger.info("================ postReceiveControlCommands ================");

		try {
			map.put("trackingIdentifier", trackingIdentifier);
			map.put("trckPrcIdtifier", trckPrcIdtifier);

			logger.info("uuid-reqIdentifier : {}", trackingIdentifier);
			logger.info("uuid-trckPrcIdtifier : {}", trckPrcIdtifier);
			// Mode "S" is used here, where both identifiers come from the path.
			map.put("mode", "S");

			resultSts = trackingCommandService.procDeleteTrackingCommand(map);

		} catch(Exception e) {
			logger.error("Error Message : {}" , e);
			resultSts = Constant.HTTP_SERVER_ERROR_STAT;
		}
		// Only headers and a status are returned, with no body.
		return new ResponseEntity<>(httpHeaders, resultSts);
	}

	/**
	 * This shares its name with the method above; Spring tells them apart by the mapping path.
	 */
	@DeleteMapping("/tracking-commands/trckProcInfos/forceKilled")
	public ResponseEntity<JSONObject> deleteTrackingCommand(
			HttpServletRequest request,
			@RequestBody HashMap<String, String> body) throws Exception {

		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Content-Type", request.getHeader("Content-Type"));

		HashMap<String, String> map = new HashMap<String, String>();

		// Keys absent from the JSON body come back as null and are passed on to the service as
		// null.
		String trackingIdentifier = body.get("trackingIdentifier");
		String trckPrcIdtifier = body.get("trckPrcIdtifier");
		String opType = body.get("opType");

		HttpStatus resultSts = Constant.HTTP_OK_STAT;

		logger.info("================ postReceiveControlCommands ================");

		try {
			map.put("trackingIdentifier", trackingIdentifier);
			map.put("trckPrcIdtifier", trckPrcIdtifier);

			logger.info("uuid-reqIdentifier : {}", trackingIdentifier);
			logger.info("uuid-trckPrcIdtifier : {}", trckPrcIdtifier);
			map.put("opType", opType);
			// This uses the same mode "A" as the request-wide delete, but here a process id and an
			// opType from the body go with it.
			map.put("mode", "A");

			resultSts = trackingCommandService.procDeleteTrackingCommand(map);

		} catch(Exception e) {
			logger.error("Error Message : {}" , e);
			resultSts = Constant.HTTP_SERVER_ERROR_STAT;

		}
		// Like the single-process delete, this returns only a status and no body.
		return new ResponseEntity<>(httpHeaders, resultSts);
	}
}
