/*
 * Abstract base for the helpers that collect user verification for setup, registration and
 * authentication. It holds the activity, the two databases and the Handler that receives results.
 * Subclasses open the screens and report back through that handler. setContext must be called
 * before any method that uses m_context.
 */
package com.dalleria.oms.asm.api.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.auth.database.AuthDatabase;

/**
   @breif 패턴을 OS 이에 따라 정의하는 것으로 상속되어질 class 가 갖추어야 할 함수를 정의
*/
public abstract class  ASMAccessDlgHelper
{
	private static final String	TAG    = "ASMAccessDlgHelper";
	public  Context             m_context;
	/**
	 * Count of wrong entries. It is reset to 0 on construction and by subclasses after a
	 * successful check.
	 */
	int							m_wrongPasscodeCnt = 0;
	Handler						m_handler;

	/**
	 * These fields are static, so each new helper replaces the activity and databases seen by
	 * every instance. returnErrorResponse reports to the activity that was passed last.
	 */
	static ASMProcessorActivity		m_activity;
	static AsmDatabase				m_asmDbHelper;
	static AuthDatabase				m_authDbHelper;

	public ASMAccessDlgHelper(ASMProcessorActivity nowActivity, AsmDatabase asmDbHelper, AuthDatabase authDbHelper, Handler handler)
	{
		m_activity                   = nowActivity;
		m_asmDbHelper                = asmDbHelper;
		m_authDbHelper               = authDbHelper;
		m_handler                    = handler;
		m_wrongPasscodeCnt           = 0;
	};

	public void returnErrorResponse()
	{
		m_activity.returnErrorResponseFromHelper();
	}

	///< 자식은 반드시 각 연산별로 기능을 구현해야 함
	abstract public void openSetupDialog(byte[] passfaceKey, Bundle userInfoBundle,
	                                     Bundle uiStringsBundle);
	abstract public void openRegisterInputDialog(byte[] passfaceKey, Bundle userInfoBundle,
	                                             Bundle uiStringsBundle);
	abstract public void openAuthenticateInputDialog(byte[] passfaceKey, Bundle userInfoBundle,
	                                                 Bundle uiStringsBundle);
	abstract public boolean resetEnrollment(String temp, boolean err, Bundle extra);
	abstract public boolean isEvaluate(Bundle extra);
	abstract public boolean isEnrollment(Bundle extra);

    /**
     * Returns true when param compares equal to any entry of AsmConstants.EMPTY_STRINGS_B, and
     * false otherwise. A null param throws NullPointerException from compareTo.
     */
    public static boolean isPreDlgHelper(String param) {
        String[] tmpString = AsmConstants.EMPTY_STRINGS_B;
        for (String s : tmpString) {
            if (param.compareTo(s) == 0) {
                return true;
            }
        }
        return false;
    }

	public void setContext(Context ctx)
	{
		m_context = ctx;
	}
};
