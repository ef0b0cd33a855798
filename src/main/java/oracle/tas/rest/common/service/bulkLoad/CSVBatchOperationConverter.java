/*
 * Turns a CSV-style bulk request into identity operations, one per entry. The request's descriptor
 * names the columns, and each known attribute is mapped to its column position. Every entry row is
 * split, trimmed and padded to the descriptor's width before its values are copied into an
 * IdentityOperation. Values taken from the request itself, such as domain, service instance and
 * federation, are applied after the row values. A single stateless instance is shared through
 * getInstance.
 */
package oracle.tas.rest.common.service.bulkLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import oracle.tas.rest.common.service.bulkLoad.IdentityOperation.OperationType;
import oracle.tas.rest.common.service.bulkLoad.IdentityOperation.UserAttribute;
import oracle.tas.rest.model.BulkRequest;
import oracle.tas.rest.model.BulkRequestItem;

public class CSVBatchOperationConverter implements BatchOperationConverter {
    
    private static CSVBatchOperationConverter m_instance = new CSVBatchOperationConverter();
    private static final Map<String,OperationType> valueOperationMap;
    
    static{
        Map<String,OperationType> oMap = new HashMap<String,OperationType>();
        oMap.put("A", OperationType.ADD);
        oMap.put("AM", OperationType.ADD_MODIFY);
        oMap.put("D", OperationType.DELETE);
        oMap.put("M",OperationType.MODIFY);
        valueOperationMap = Collections.unmodifiableMap(oMap);
    }
    
    private CSVBatchOperationConverter(){
        
    }
    
    public static BatchOperationConverter getInstance(){
        return m_instance;
    }

    public List<IdentityOperation> getIdentityOperations(BulkRequest batch) {
        // Whitespace is removed and names are upper-cased, so " Email, firstName" becomes [EMAIL,
        // FIRSTNAME] and matches the UserAttribute names.
        String[] attrs = batch.getDescriptor().replaceAll("\\s+","").toUpperCase().split(",");
        List<String> attrsList = new ArrayList<String>(Arrays.asList(attrs));
        //Map of csv attrs to index
        Map<String, Integer> indexMap = new HashMap<String, Integer>();
        for (int i = 0; i < UserAttribute.values().length; i++) {
            String attr = UserAttribute.values()[i].name();
            // indexOf gives -1 for an attribute absent from the descriptor and the first position
            // if a name repeats; for example, descriptor OPERATION,EMAIL gives OPERATION=0,
            // EMAIL=1 and FIRSTNAME=-1.
            indexMap.put(attr, attrsList.indexOf(attr));
        }
        List<IdentityOperation> ops = new ArrayList<IdentityOperation>();
        for (BulkRequestItem ble : batch.getEntries()) {
            IdentityOperation op = null;
            List<String> entry = new ArrayList<String>();
            String entryString = ble.getEntryString();
            if(entryString.endsWith(",")){
                //Add a blank so the split keeps the trailing empty value.
                entryString += " ";
            }
            String[] entryArr = entryString.split(",");
            //Make sure disparate , whitespace dont screw us up.

            for(int i=0;i<entryArr.length;i++){
                entry.add(entryArr[i].trim());
            }
            //Columns omitted at the end of a row are blank.
            while(entry.size() < attrs.length){
                entry.add("");
            }

            // Without an OPERATION column every row is an ADD; with one, the value is upper-cased
            // before lookup, so "am" maps to ADD_MODIFY.
            int opIndx = indexMap.get(UserAttribute.OPERATION.toString());
            if (opIndx >= 0) {
                op = new IdentityOperation(valueOperationMap.get(entry.get(opIndx).toUpperCase()));
            } else {
                op = new IdentityOperation(OperationType.ADD);
            }
            // Only columns present in the descriptor are copied; a column that is present but
            // blank sets an empty string.
            for (Entry<String, Integer> e : indexMap.entrySet()) {
                if (e.getValue() >= 0) {
                    op.addAttributeValue(UserAttribute.valueOf(e.getKey()), entry.get(e.getValue()));
                }
            }
            Integer loginIndex = indexMap.get(UserAttribute.USERLOGIN.toString());
            // When there is no USERLOGIN column, the login is set to the email copied above and
            // the operation is flagged as having a derived login.
            if(loginIndex == null || loginIndex < 0){
                op.setDerivedLogin(true);
                op.addAttributeValue(UserAttribute.USERLOGIN, op.getUser().getEmail());
            }
            if ((op.getOperation() == OperationType.ADD || op.getOperation() == OperationType.ADD_MODIFY)) {
                // For federated requests, ADD and ADD_MODIFY rows get ISFEDERATED "True",
                // overriding any column value; MODIFY and DELETE rows keep the column value as
                // given.
                if (batch.getIsFederated()) {
                    op.addAttributeValue(UserAttribute.ISFEDERATED, "True");
                }
            }
            // These are set after the row values, so the request's domain and service instance
            // replace any taken from the columns.
            op.addAttributeValue(UserAttribute.IDDOMAINNAME, batch.getIdDomainName());
            op.addAttributeValue(UserAttribute.SERVICEINSTANCENAME, batch.getServiceInstanceName());
            // The request id and item index tie the operation back to its source row.
            op.setRequestId(batch.getId());
            op.setIndex(ble.getIndex());
            ops.add(op);
        }
        return ops;
    }
}
