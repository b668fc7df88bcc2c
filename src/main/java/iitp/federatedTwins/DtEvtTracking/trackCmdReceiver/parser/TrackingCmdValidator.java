/*
 * Checks an incoming tracking command, fills in defaults and rewrites its process identifiers
 * before the command is stored. valideteTrackingCommands first runs the top-level checks in
 * valideteDefalutTrackingCmd. It then checks each process by type: DTP entries need twin and
 * object IDs, a buffer size and a filter code, and ETP entries have their event condition parsed
 * by evntConditionValidator. Next it rejects duplicate identifiers, gives every process a new UUID
 * and rewrites the event conditions through madeToContentsValidParam so that old identifiers point
 * to the new ones. Failures are raised as a plain Exception with a message. The command passed in
 * is modified in place and returned.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.parser;

import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.vo.TrackingCommandVO;
import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.vo.TrackingProcessVO;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.springframework.stereotype.Component;

@Component
public class TrackingCmdValidator {
    
	/**
	 * Returns true or throws; it never returns false. The callback URL and the request identifier
	 * must both be non-null and non-empty.
	 */
	public boolean valideteDefalutTrackingCmd(TrackingCommandVO trackingCommand) throws Exception{
		if (trackingCommand == null){
            throw new Exception("========= validetedDefalutInfo Exception trackingCommandVO is Null ========= ");
        }
		
		if (trackingCommand.getCallBackURL() == null || "".equals(trackingCommand.getCallBackURL())){
            throw new Exception("========= validetedDefalutInfo Exception trackingCommandVO CallBackURL Empty ========= ");
        }
		
		if (trackingCommand.getReqIdentifier() == null || "".equals(trackingCommand.getReqIdentifier())){
            throw new Exception("========= validetedDefalutInfo Exception trackingCommandVO ReqIdentifier Empty ========= ");
        }
		
		return true;
	}
	
    /**
     * Checks run in array order and the first failing entry throws. Defaults such as the event
     * count, end date and topic are written into an entry before later entries are checked, so a
     * command that fails part-way may already be partly modified.
     */
    public TrackingCommandVO valideteTrackingCommands(TrackingCommandVO trackingCommand) throws Exception {
    	
    	valideteDefalutTrackingCmd(trackingCommand);
   
        // A missing or zero-length process array is rejected before any per-entry check.
        if (trackingCommand.getTrckProcInfo() == null || trackingCommand.getTrckProcInfo().length < 1) {
        	throw new Exception("========= validetetrackingCommands trackingCommandVO In trckProcInfos Exception is Null Or Empty ========= ");
        }
        // original TrckPrcIdtifier values, used for the duplicate check and for mapping to the regenerated identifiers
        ArrayList <String> idtfStr = new ArrayList<>();
   
        for (TrackingProcessVO trckProcInfo : trackingCommand.getTrckProcInfo()) {
            if (trckProcInfo.getTrckTp() == null || "".equals(trckProcInfo.getTrckTp())) {
            	throw new Exception("========= valideteTrackingCommands TrackingCommandVO In TrckTp Exception is Null Or Empty ========= ");
            }
                    
            // Only the exact, case-sensitive codes DTP and ETP are accepted; the type decides
            // which of the blocks below apply.
            if (!"DTP".equals(trckProcInfo.getTrckTp()) && !"ETP".equals(trckProcInfo.getTrckTp())  ) {
            	throw new Exception("========= validetetrackingCommands trckProcInfosVO Exception TrckTp Don't Use Type ========= "+trckProcInfo.getTrckTp());
            }
                    
            if (trckProcInfo.getTrckPrcIdtifier() == null || "".equals(trckProcInfo.getTrckPrcIdtifier())) {
            	throw new Exception("========= valideteTrackingCommands TrackingCommandVO In TrckPrcIdtifier Exception is Null Or Empty ========= ");
            }
            
            // The original identifier is collected before the remaining checks; the list is only
            // used once every entry has passed.
            idtfStr.add(trckProcInfo.getTrckPrcIdtifier());
                    
            if (trckProcInfo.getEvntCondition() == null || "".equals(trckProcInfo.getEvntCondition())) {
            	throw new Exception("========= valideteTrackingCommands TrackingCommandVO In EvntCondition Exception is Null Or Empty ========= ");
            }
                    
            // The default applies only when both end conditions are missing. With count 0 and no
            // end date, the entry gets count 100 and end date {"INTERVAL":"HOURS","VALUE":1}. A
            // positive count with no end date, or an end date with count 0, is left as given.
            if (trckProcInfo.getEvntOccrCnt() <= 0 && (trckProcInfo.getEvntEndDt() == null || "".equals(trckProcInfo.getEvntEndDt())) ) {
            	// no end condition given: default to 100 occurrences within one hour
            	trckProcInfo.setEvntOccrCnt(100);
            	JSONObject evntEndDt = new JSONObject();
            	evntEndDt.put("INTERVAL", "HOURS");
            	evntEndDt.put("VALUE", 1);
            	trckProcInfo.setEvntEndDt(evntEndDt.toJSONString());
            }
           
            
            // The end date must parse as a JSON object. Malformed text throws a ParseException,
            // and a JSON array or scalar throws a ClassCastException.
            if(trckProcInfo.getEvntEndDt() != null && !"".equals(trckProcInfo.getEvntEndDt())) {
            	JSONObject evntEndDt = new JSONObject();
            	JSONParser jsonParser = new JSONParser();
            	evntEndDt = (JSONObject)jsonParser.parse(trckProcInfo.getEvntEndDt()) ;
                // The INTERVAL check is case-sensitive against SECONDS, MINUTES, HOURS and DAYS. A
                // missing INTERVAL also fails, and the message then ends in "null".
                if(!"SECONDS".equals(evntEndDt.get("INTERVAL")) && 
                   !"HOURS".equals(evntEndDt.get("INTERVAL")) && 
                   !"DAYS".equals(evntEndDt.get("INTERVAL")) && 
                   !"MINUTES".equals(evntEndDt.get("INTERVAL"))) {
                	throw new Exception("========= validetetrackingCommands trckProcInfosVO Exception evntEndDt Don't Use Type ========= "+evntEndDt.get("INTERVAL"));
                }
                
                // json-simple parses whole numbers as Long and decimals as Double. {"VALUE":2}
                // passes, while 2.5 or "2" is rejected. A missing VALUE makes getClass throw a
                // NullPointerException, which rejects the entry as well.
                if(evntEndDt.get("VALUE").getClass().getName().equals("java.lang.Double") || evntEndDt.get("VALUE").getClass().getName().equals("java.lang.String")) {
                	throw new Exception("========= valideteTrackingCommands TrackingCommandVO In EvntEndDt VALUE Exception is not a Integer " );
                }
            }
            
            
            if ("DTP".equals(trckProcInfo.getTrckTp())) {

                if (trckProcInfo.getFederatedTwinId() == null || "".equals(trckProcInfo.getFederatedTwinId())) {
                	throw new Exception("========= valideteTrackingCommands TrackingCommandVO In FederatedTwinId Exception is Null Or Empty ========= ");
                }
                
                if (trckProcInfo.getFederatedDigitalObjectId() == null || "".equals(trckProcInfo.getFederatedDigitalObjectId())) {
                	throw new Exception("========= valideteTrackingCommands TrackingCommandVO In federatedDigitalObjectId Exception is Null Or Empty ========= ");
                }
                
                if (trckProcInfo.getDigitalTwinId() == null || "".equals(trckProcInfo.getDigitalTwinId())) {
                	throw new Exception("========= valideteTrackingCommands TrackingCommandVO In DigitalTwinId Exception is Null Or Empty ========= ");
                }
                
                if (trckProcInfo.getDigitalObjId() == null || "".equals(trckProcInfo.getDigitalObjId())) {
                	throw new Exception("========= validetetrackingCommands TrackingCommandVO In DigitalObjId Exception is Null Or Empty ========= ");
                }

                // With no topic given, the federated twin ID is used as the Kafka topic name.
                if (trckProcInfo.getTrckTopic() == null || "".equals(trckProcInfo.getTrckTopic()) ) {
                	trckProcInfo.setTrckTopic(trckProcInfo.getFederatedTwinId());
                }
                
                // Only the exact value 0 is rejected here.
                if (trckProcInfo.getBufferSize() == 0 ) {
                	throw new Exception("========= validetetrackingCommands TrackingCommandVO In BufferSize Exception is 0 ========= ");
                }
               
                if (trckProcInfo.getDtFltTp() == null || "".equals(trckProcInfo.getDtFltTp())) {
                	throw new Exception("========= validetetrackingCommands TrackingCommandVO In DtFltTp Exception is Null Or Empty ========= ");
                }
                
                // The filter type must be one of DF01 to DF05, matched exactly.
                if(	!"DF01".equals(trckProcInfo.getDtFltTp()) && 
                    !"DF02".equals(trckProcInfo.getDtFltTp()) && 
                    !"DF03".equals(trckProcInfo.getDtFltTp()) && 
                    !"DF04".equals(trckProcInfo.getDtFltTp()) && 
                    !"DF05".equals(trckProcInfo.getDtFltTp())) {
                	throw new Exception("========= validetetrackingCommands trckProcInfosVO Exception DtFltTp Don't Use Type ========= "+trckProcInfo.getDtFltTp());
                }
                
            }  
                
            // For ETP only the exceptions matter: the map that evntConditionValidator returns is
            // not kept, and the stored condition stays the original JSON text.
            if ("ETP".equals(trckProcInfo.getTrckTp())) {
            	evntConditionValidator(trckProcInfo.getEvntCondition());
            } 
                    
        }
        
        // distinct keeps the first occurrence in order, so a shorter list means a repeat. For
        // example, identifiers [a, b, a] become [a, b], and size 2 against 3 entries throws. When
        // no exception is thrown, idtfStr still matches the array order entry for entry.
        idtfStr = (ArrayList)idtfStr.stream().distinct().collect(Collectors.toList());
        
        if (idtfStr.size() != trackingCommand.getTrckProcInfo().length)
        {
        	throw new Exception("========= valideteTrackingCommands TrackingCommandVO In TrckPrcIdtifier Duplication Exception ========= ");
        }
        
        // Each entry keeps the client's identifier in the BF field and receives a fresh UUID;
        // idList records the new values in array order.
        ArrayList <String> idList = new ArrayList<>();
        for (TrackingProcessVO trckProcInfo : trackingCommand.getTrckProcInfo()) {
              trckProcInfo.setTrckPrcIdtifierBF(trckProcInfo.getTrckPrcIdtifier());
              trckProcInfo.setTrckPrcIdtifier(UUID.randomUUID().toString());
              idList.add(trckProcInfo.getTrckPrcIdtifier());
        }
       
        // old identifier -> new identifier, used to rewrite references inside the event conditions
        HashMap<String, String> paramMap = new HashMap<>();
        
        // Pairing by index works only because idtfStr kept the array order after the duplicate
        // check, so entry i's old identifier maps to entry i's new one.
        for(int i=0; i < idtfStr.size(); i++) {
        	paramMap.put(idtfStr.get(i), idList.get(i));
        }        
        
        // The map is shared across iterations, and only its rtnVal entry changes. For each
        // process, rtnVal is set to that process's own new identifier, so a bare rtnVal in its
        // condition becomes its own UUID. References to other processes' old identifiers become
        // their UUIDs.
        for (TrackingProcessVO trckProcInfo : trackingCommand.getTrckProcInfo()) {
            paramMap.put("rtnVal", trckProcInfo.getTrckPrcIdtifier());
            trckProcInfo.setEvntCondition(madeToContentsValidParam(trckProcInfo.getEvntCondition(), paramMap));
        }    
        
        return trackingCommand;
    }
    
    /**
     * Replaces every key found in content with its value, skipping null or empty keys and values.
     * Keys are taken literally and only where they stand whole, not inside a longer word, number
     * or hyphenated name. All keys are replaced in one pass, the longest first where keys overlap,
     * so a value put in is never replaced again.
     */
    public String madeToContentsValidParam(String content, HashMap<String, String> param) {
        try {
            if (param != null && param.size() > 0) {
                String key;
               
                String value;
                // Keys whose value is null or empty are left out, so every key that can match has
                // a usable replacement and param.get never returns null below.
                ArrayList<String> keys = new ArrayList<>();
                for (Iterator it = param.keySet().iterator(); it.hasNext();) {
                    key = (String)it.next();
                    
                    if(key != null && !"".equals(key)){
	                    value = param.get(key);
	                    
	                    if (value != null && !"".equals(value)) {
	                        keys.add(key);
	                    }
                    }
                }
                keys.sort(Comparator.comparing(String::length).reversed());
                // Pattern.quote makes each key literal. The lookarounds count letters, digits,
                // underscore, dot and hyphen as part of a name. With {p1 -> U1}, "p1 > 3" becomes
                // "U1 > 3", while "p10", "x.p1" and "p1-a" are left alone.
                Matcher match = Pattern.compile("(?<![\\w.-])(?:" + keys.stream().map(Pattern::quote).collect(Collectors.joining("|"))
                        + ")(?![\\w.-])").matcher(content);
                StringBuffer sb = new StringBuffer();
                while (match.find()) {
                    // quoteReplacement keeps any $ or \ in a value literal instead of treating it
                    // as a group reference.
                    match.appendReplacement(sb, Matcher.quoteReplacement(param.get(match.group())));
                }
                // appendTail copies the text after the last match; when nothing matches, the
                // result equals the input.
                content = match.appendTail(sb).toString();
            }
        }catch(Exception e) {
        	// Any exception is swallowed, and the content is returned unchanged. A null content
        	// comes back as null.
        	e.printStackTrace();
        	
        }
        
        return content;
    }
    
    /**
     * Collects the names written as #{name} in order of appearance, duplicates included. For "a
     * #{x} b #{y}" the result is [x, y]. A null input throws inside the try, so the method returns
     * null rather than an empty list.
     */
    public ArrayList<String> getContentsParamNm(String contents) {
        String regEx = "";
        Pattern pat = null;
        Matcher match = null;
        ArrayList<String> paramArray = new ArrayList<>();
        
        try {  
            // [^}]+ needs at least one character, so an empty "#{}" is not collected, and each
            // match stops at the first closing brace.
            regEx = "#\\{[^\\}]+\\}";
            pat = Pattern.compile(regEx);
            match = pat.matcher(contents);
           
            while(match.find()) {
            	String groupParam =  match.group();
            	
            	// Both markers are stripped everywhere in the match, so a name containing a nested
            	// "#{" loses it as well: "#{a#{b}" yields "ab".
            	groupParam = groupParam.replaceAll("#\\{", "").replaceAll("\\}", "");
                paramArray.add(groupParam);
            }
        } catch(Exception e) {
        	e.printStackTrace();
        	paramArray = null;
        }
        
        return paramArray;
    }
    
    /**
     * Parses an event-condition JSON. When checkable is true, it returns "res" = true and, under
     * "data", the control expression: type CP passes ctrlStatement through as text, and type CB
     * builds a bracketed boolean expression from groups of comparisons. When checkable is false,
     * only "res" = true is returned and the rest of the JSON is not read. Any missing or unknown
     * part throws.
     */
    public HashMap<String, Object> evntConditionValidator(String evntCondition) throws Exception {
        HashMap<String, Object> resultData = new HashMap<>();
        
        String type;	
        String ctrlStatement = "";
        String LogicalOpt;	
        String LogicalOpt2;
        String rtrnVal = "";	
        String AssgnOpt = "";
        String checkTp;
        String logicalL;
        String logicalsub;
        JSONParser jsonParser = new JSONParser();
        JSONObject jsonObject = new JSONObject();
        JSONObject expression = new JSONObject();	
        JSONObject statements2 = new JSONObject();
        JSONObject conditionParam;
        ArrayList<String> logicalPro = new ArrayList<>();
        ArrayList<Object> param;	
        ArrayList<Object> param2;
        JSONArray statements = new JSONArray();
        JSONArray condition = new JSONArray();
        
        System.out.println("evntConditionValidator >>>>>>>>>>>>>>>>>>>>>>>>>>"+evntCondition);
        if (evntCondition == null || evntCondition.equals("")){

            throw new Exception("========= ctrlCondition is Null or Empty ========= ");
        }
        else {

            // Text that is not JSON throws a ParseException, and JSON that is not an object throws
            // a ClassCastException.
            jsonObject = (JSONObject)jsonParser.parse(evntCondition);
            
            // A parsed Boolean never equals "", so the empty-string branch only catches the string
            // "". Every other non-Boolean value, such as the string "true", ends in the exception
            // at the bottom.
            if (jsonObject.get("checkable") == null){

                throw new Exception("========= checkable is Null ========= ");

            }
            else if (jsonObject.get("checkable").equals("")){

                throw new Exception("========= checkable is Empty ========= ");

            }
            else if (Boolean.class.isInstance(jsonObject.get("checkable"))){
        	
            	boolean checkable = (boolean)jsonObject.get("checkable");
                if (checkable){
                    if (jsonObject.get("type") == null){

                        throw new Exception("========= type is Null  ========= ");

                    }
                    else if (jsonObject.get("type").equals("")){

                        throw new Exception("========= type is Empty ========= ");

                    }
                    else {

                        type = (String)jsonObject.get("type");
                       
                        if (jsonObject.get("expression") == null){

                            throw new Exception("========= expression is Null ========= ");
                        
                        }
                        else if (jsonObject.get("expression").equals("")){

                            throw new Exception("========= expression is Empty ========= ");

                        }
                        else{

                            expression = (JSONObject)jsonObject.get("expression");

                            // Only CP and CB are known types; anything else reaches the "type is
                            // not defined" exception.
                            if (type.equals("CP")){

                                if (expression.get("ctrlStatement") == null){

                                    throw new Exception("========= ctrlStatement is Null ========= ");

                                }
                                else if (expression.get("ctrlStatement").equals("")){

                                    throw new Exception("========= ctrlStatement is Empty ========= ");

                                }
                                else {
                                    // For CP the statement must be a JSON string; it is returned
                                    // as is, and a non-string value throws a ClassCastException.
                                    ctrlStatement = (String)expression.get("ctrlStatement");
                                    resultData.put("data", ctrlStatement);
                                }
                            }
                            else if (type.equals("CB")){
                            	
                                if (expression.get("LogicalOpt") == null){

                                    throw new Exception("========= LogicalOpt is Null ========= ");

                                }
                                else if (expression.get("LogicalOpt").equals("")){

                                    throw new Exception("========= LogicalOpt is Empty ========= ");

                                }
                                else {

                                    LogicalOpt = (String)expression.get("LogicalOpt");

                                    if (!LogicalOpt.equals("OR") && !LogicalOpt.equals("AND")){
                                        
                                    	throw new Exception("========= LogicalOpt is not defiend ========= ");
                                    
                                    }
                                    else {
                                        checkTp = "";
                                        // The top-level LogicalOpt joins the statement groups: OR
                                        // becomes "||" and AND becomes "&&".
                                        if (LogicalOpt.equals("OR")){
                                            checkTp = "||";
                                        }
                                        else{
                                            checkTp = "&&";
                                        }

                                        if (expression.get("ctrlStatement") == null){

                                            throw new Exception("========= ctrlStatement is Null ========= ");
                                        
                                        }
                                        else if (expression.get("ctrlStatement").equals("")){

                                            throw new Exception("========= ctrlStatement Empty ========= ");

                                        }
                                        else{
                                            // For CB, ctrlStatement must be a JSON array of
                                            // statement objects, each holding a condition array
                                            // and, optionally, its own LogicalOpt.
                                            statements = (JSONArray)expression.get("ctrlStatement");

                                            if(statements == null || statements.size() <= 0) {
                                                throw new Exception("========= ctrlStatement size 0 ========= ");
                                            }
                                            
                                            for(int i=0; i<statements.size(); i++){

                                                statements2 = (JSONObject)statements.get(i);
                                                // The inner operator is reset for each statement, so
                                                // one statement's operator never carries over to the
                                                // next.
                                                LogicalOpt2 = "";

                                                if (statements2.get("LogicalOpt") != null){

                                                    if (statements2.get("LogicalOpt") == null) {
                                                        throw new Exception("========= LogicalOpt2 is Empty ========= ");
                                                    } 
                                                    else {
                                                        LogicalOpt2 = (String)statements2.get("LogicalOpt");

                                                        if (!LogicalOpt2.equals("AND") && !LogicalOpt2.equals("OR")){
                                                        
                                                        	throw new Exception("========= LogicalOpt2 is not defined ========= ");
                                                        
                                                        } else {
                                                            if (LogicalOpt2.equals("OR")){

                                                                LogicalOpt2 = "||";
                                                            }
                                                            else{

                                                                LogicalOpt2 = "&&";
                                                            }
                                                        }
                                                    }
                                                }

                                                
                                                param = new ArrayList<Object>();
                                                param2 = new ArrayList<Object>();

                                                if (statements2.get("condition") == null){
                            
                                                    throw new Exception("========= statements is Null ========= ");

                                                }
                                                else if (statements2.get("condition").equals("")){
                                                    
                                                	throw new Exception("========= condition Empty ========= ");

                                                }
                                                else{
                       
                                                    condition = (JSONArray)statements2.get("condition");

                                                    if(condition == null || condition.size() <= 0) {
                                                       throw new Exception("========= condition size 0 ========= ");
                                                    }
                                                    
                                                    // With a single condition no operator is needed,
                                                    // because the operator is only written between
                                                    // comparisons. A missing LogicalOpt is therefore
                                                    // only an error when a statement has two or more
                                                    // conditions.
                                                    if (condition.size() > 1 && statements2.get("LogicalOpt") == null){
                                                        throw new Exception("========= condition LogicalOpt2 is Null ========= ");
                                                    }
                                                    else {
                                                        for (int j=0; j<condition.size(); j++){

                                                            conditionParam = (JSONObject)condition.get(j);
                                                            
                                                            if (conditionParam.get("rtrnVal") == null){
                                                                throw new Exception("========= rtrnVal is Null ========= ");
                                                            }
                                                            else if (conditionParam.get("rtrnVal").equals("")){
                                                                throw new Exception("========= rtrnVal is Empty ========= ");
                                                            }
                                                            else{
                                                                Object conObj = conditionParam.get("rtrnVal");

                                                                // string values are quoted inside the generated expression
                                                                if (conObj instanceof String) {
                                                                	// String values are wrapped in single quotes while
                                                                	// numbers and booleans are written bare: "on"
                                                                	// becomes 'on' and 10 stays 10.
                                                                	rtrnVal = "'" + conObj + "'";
                                                                   
                                                                	param.add(rtrnVal);
                                                                } else {
                                                                    param.add(conObj);
                                                                }
                                                            }

                                                            if (conditionParam.get("AssgnOpt") == null){
                                                                throw new Exception("========= AssgnOpt is Null ========= ");
                                                            }
                                                            else if (conditionParam.get("AssgnOpt").equals("")){
                                                                throw new Exception("========= AssgnOpt is Empty ========= ");
                                                            }
                                                            else{
                                                                AssgnOpt = (String)conditionParam.get("AssgnOpt");

                                                                // Operator codes map to EQ "==", NE "<>", LT "<", LE
                                                                // "<=", GT ">" and GE ">="; any other code throws.
                                                                if (AssgnOpt.equals("EQ")){

                                                                    AssgnOpt = "==";
                                                                }
                                                                else if (AssgnOpt.equals("NE")){

                                                                    AssgnOpt = "<>";
                                                                }
                                                                else if (AssgnOpt.equals("LT")){

                                                                    AssgnOpt = "<";
                                                                }
                                                                else if (AssgnOpt.equals("LE")){

                                                                    AssgnOpt = "<=";
                                                                }
                                                                else if (AssgnOpt.equals("GT")){

                                                                    AssgnOpt = ">";
                                                                }
                                                                else if (AssgnOpt.equals("GE")){

                                                                    AssgnOpt = ">=";
                                                                }
                                                                else{

                                                                    throw new Exception("========= AssgnOpt is not defined ========= ");
                                                                }

                                                                // param and param2 grow together, one entry per
                                                                // condition, so index k pairs each value with its
                                                                // operator.
                                                                param2.add(AssgnOpt);
                                                            }
                                                        }
                                                    }
                                                }

                                                // Every comparison uses the literal left operand
                                                // rtnVal, the same token that
                                                // madeToContentsValidParam later replaces in stored
                                                // conditions.
                                                logicalL = "rtnVal";
                                                StringBuffer sb = new StringBuffer();

                                                if (param != null && param.size() > 0) {
                                                    // Each comparison is written as "rtnVal op value "
                                                    // with the statement's operator between comparisons.
                                                    // Conditions {10, GT} and {"on", EQ} under AND build
                                                    // "rtnVal > 10 && rtnVal == 'on' ".
                                                    for (int k=0; k<param.size(); k++){

                                                        if (k > 0){
                                                            sb.append(" ");
                                                        }

                                                        sb.append(logicalL);
                                                        sb.append(" ");
                                                        sb.append(param2.get(k));
                                                        sb.append(" ");
                                                        sb.append(param.get(k));
                                                        sb.append(" ");

                                                        if (k < param.size()-1){
                                                            sb.append(LogicalOpt2);
                                                        }	
                                                    }
                                                }

                                                // The closing bracket goes before the trailing
                                                // space, so the example group becomes "(rtnVal > 10
                                                // && rtnVal == 'on') " with the space kept at the
                                                // end.
                                                sb.insert(0, "(");
                                                logicalsub = sb.insert(sb.length()-1, ")").toString();

                                                logicalPro.add(logicalsub);
                                            }

                                            StringBuffer sb2 = new StringBuffer();

                                            if(logicalPro == null || logicalPro.size() <= 0) {
                                                throw new Exception("========= logicalPro size 0 ========= ");
                                            }
                                            
                                            // Groups are joined by the top-level operator plus a
                                            // space. Groups "(A) " and "(B) " under OR give "(A)
                                            // || (B) ".
                                            for (int m=0; m<logicalPro.size(); m++){

                                                sb2.append(logicalPro.get(m));

                                                if (m < logicalPro.size()-1){
                                                    
                                                	sb2.append(checkTp);
                                                    sb2.append(" ");
                                                }

                                            }

                                            // The same bracket insertion wraps the whole
                                            // expression, turning "(A) || (B) " into "((A) || (B))
                                            // ".
                                            sb2.insert(0, "(");
                                            sb2.insert(sb2.length()-1, ")");
                                            
                                            ctrlStatement = sb2.toString();

                                            resultData.put("data", ctrlStatement);
                                            
                                            System.out.println("ctrlStatement >>>>>>>>>>>>>>>>>>>>"+ctrlStatement);
                                        }
                                    }
                                }
                            }else{
                            	throw new Exception("========= type is not defined ========= ");
                            }
                        }
                    }
                    // "res" is set only after every check on the checkable path has passed; any
                    // failure before this point throws instead.
                    resultData.put("res", true);
                } else {
                    // The returned map has no "data" entry in this branch.
                    if (!checkable) {
                    	resultData.put("res", true);
                    }
                    return resultData;
                }
            } else {
                // A checkable value that is present but neither a Boolean nor an empty string,
                // such as a number or the string "true", ends up here.
                throw new Exception("========= checkable is not defiend ========= " );
            }
   
        }
        return resultData;
    }
}
