/*
 * Holds one subject DN value and builds an instance from JSON through JsonHelper.gson. fromJSON
 * declares JsonSyntaxException and does not catch it, so a parse error reaches the caller.
 */
package com.dalleria.oms.asm.context;

import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.asm.utility.JsonHelper;

public class SPassAdditionalDataContext {
    private String SubjectDN; // SPass. 주체자 dn
    
    public void setSubjectDN(String subjectDN) {
        this.SubjectDN = subjectDN;
    }
    
    public String getSubjectDN() {
        return this.SubjectDN;
    }
    
    
    public static SPassAdditionalDataContext fromJSON(String str) throws JsonSyntaxException {
        SPassAdditionalDataContext context = null;
        context = (SPassAdditionalDataContext)JsonHelper.gson.fromJson(str, SPassAdditionalDataContext.class); 
        return context;
    }
    
}
