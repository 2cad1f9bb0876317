/*
 * Runs FIDO ASM requests on behalf of a caller that passes in a Bundle, Intent or Context, and
 * sends the answers back through Android Handlers. process() stores the request code and context,
 * opens the two databases in initASM, installs authenticators when none are recorded, then
 * dispatchRequest parses the JSON request type and creates the matching handler in m_handler. The
 * handlers call back into this object to show the user-name and transaction dialogs; each button
 * press posts a message to the current handler, and the response helpers wrap a JSON status into a
 * Message for the FIDO client handler. getInfo and getRegistrations are synchronous paths that
 * return an Intent directly instead.
 */
package com.priretec.fido.sw.asm.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleria.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMDeregisterHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMGetInfoHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMGetRegistrationsHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMOpenSettingsHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.ASMResponse;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.asm.storage.ConfigDb;
import com.dalleria.oms.asm.registration.RegistrationFlow;
import com.dalleria.oms.asm.registration.ShortRegistrationFlow;
import com.dalleria.oms.auth.database.AuthDatabase;
import com.dalleria.oms.auth.tlv.KeyMessage;

import shared.support.text.strings.AsmStrings;

import setting.RaonLog;

/**
 * Plain class, not an Activity subclass; m_context starts null, so process, getInfo,
 * getRegistrations or setContext must supply a Context before any dialog or resource lookup.
 */
public class ASMProcessorActivity {
	private final static String TAG = "ASMProcessorActivity";
	
	/**
	 * Only this result code is acted on by resultReceiver; any other code is ignored. It is
	 * public, static and not final, so any code can change it.
	 */
	public static int DIALOG_RESULT = 100;

	private Handler m_handlerFidoClientResponse = null;
	private Handler m_handlerOnePassMainResponse = null;

	// request code passed back as Message.what to the FIDO client handler
	private int m_requestCode = -1;

	/**
	 * The handler for the request in progress; each dispatch replaces it, and resultReceiver and
	 * the dialog buttons post their messages to it.
	 */
	Handler m_handler = null;
	String m_requestType;
	private Context m_context = null;

	// For Transaction
	private int m_selected_UserName;
	/**
	 * Shared by the text and image confirmation dialogs; opening either one replaces the
	 * reference.
	 */
	private Dialog m_dlg_confirm_tc;
	private TextView m_txt_tc;
	private ImageView m_image_tc;

	/**
	 * Static, so it is shared by every instance; each process and getInfo call overwrites it, with
	 * null when no list was supplied.
	 */
	public static String[] ALLOWED_AAID_LIST = null;

	/**
	 * Both database helpers are set in initASM and are null until it runs.
	 */
	AsmDatabase m_asmDbHelper;
	AuthDatabase m_authDbHelper;

	public ASMProcessorActivity() {
		RaonLog.i(TAG, AsmStrings.decode(""));
		RaonLog.i(TAG, ConfigDb.decodeString(""));
	}
	

	/**
	 * inSampleSize 1 means the whole array is decoded at full size with no downsampling.
	 * decodeByteArray returns null for bytes it cannot decode, and a null arr throws at
	 * arr.length.
	 */
	public static BitmapDrawable toBitmapDrawable(Resources res,byte[] arr) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		Bitmap bp_tmp = BitmapFactory.decodeByteArray(arr, 0, arr.length, opts);
		BitmapDrawable drawable = new BitmapDrawable(res, bp_tmp);

		return drawable;
	}
	

	/**
	 * Created with no Handler, so onReceiveResult is not tied to a particular thread; sending the
	 * Message is what moves the work onto m_handler's looper. The payload is the Bundle nested
	 * under "data", and resultData must not be null.
	 */
	private ResultReceiver resultReceiver = new ResultReceiver(null) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);

			if (resultCode == DIALOG_RESULT) {
				Message msg = Message.obtain();
				// Setting what to the handler's current stage lets it resume that stage; for other
				// handler types what stays at the 0 of an obtained Message.
				if (m_handler instanceof ASMRegisterHandler) {
					msg.what = ((ASMRegisterHandler) m_handler)
							.getCurrentStage();
				} else if (m_handler instanceof ASMAuthenticateHandler) {
					msg.what = ((ASMAuthenticateHandler) m_handler)
							.getCurrentStage();
				} else if (m_handler instanceof ASMDeregisterHandler) {
					msg.what = ((ASMDeregisterHandler) m_handler)
							.getCurrentStage();
				}

				msg.setData(resultData.getBundle("data"));
				m_handler.sendMessage(msg);
			}
		}
	};

	/**
	 * The request type is matched case-insensitively against six names, and an unparsable or
	 * unknown type gets the 0x0001 error response. GetInfo, GetRegistrations and OpenSettings
	 * start with sendEmptyMessage(1), while Register, Authenticate and Deregister also receive the
	 * optional additional info and start with startStage. additionalInfo stays null when the
	 * bundle has no "additionalinfo" entry.
	 */
	private void dispatchRequest(Bundle bundle) {
		String reqMessage = bundle.getString("message");
		String reqType = getRequestType(reqMessage);
		AdditionalInfoContext additionalInfo = null;
		if (bundle.getString("additionalinfo") != null)
			additionalInfo = AdditionalInfoContext.fromJSON(bundle
					.getString("additionalinfo"));

		if (reqType == null) {
			returnErrorResponse();

			return;
		}

		// run the request
		if (reqType.equalsIgnoreCase("GetInfo")) {
			RaonLog.d(TAG, AsmStrings.decode("") + reqMessage);
			RaonLog.e(TAG, ConfigDb.decodeString(""));

			// Unlike the other handlers, this one receives the Context in its constructor and this
			// object through setActivity.
			m_handler = new ASMGetInfoHandler(m_context, reqMessage,
					m_asmDbHelper);
			((ASMGetInfoHandler) m_handler).setActivity(this);
			((ASMGetInfoHandler) m_handler).sendEmptyMessage(1);
		} else if (reqType.equalsIgnoreCase("Register")) {
			RaonLog.d(TAG, AsmStrings.decode("") + reqMessage);
			RaonLog.e(TAG, ConfigDb.decodeString(""));

			m_handler = new ASMRegisterHandler(this, reqMessage,
					m_asmDbHelper, m_authDbHelper);
			((ASMRegisterHandler) m_handler).setContext(m_context);
			((ASMRegisterHandler) m_handler)
					.setAdditionalInfo(additionalInfo);
			((ASMRegisterHandler) m_handler).startStage();
		} else if (reqType.equalsIgnoreCase("Authenticate")) {
			RaonLog.d(TAG, AsmStrings.decode("") + reqMessage);
			RaonLog.i(TAG, ConfigDb.decodeString(""));
			
			m_handler = new ASMAuthenticateHandler(this, reqMessage,
					m_asmDbHelper, m_authDbHelper);
				((ASMAuthenticateHandler) m_handler).setContext(m_context);
				((ASMAuthenticateHandler) m_handler)
						.setAdditionalInfo(additionalInfo);
				((ASMAuthenticateHandler) m_handler).startStage();
		} else if (reqType.equalsIgnoreCase("Deregister")) {
			RaonLog.d(TAG, AsmStrings.decode("") + reqMessage);
			RaonLog.e(TAG, ConfigDb.decodeString(""));

			m_handler = new ASMDeregisterHandler(this, reqMessage,
					m_asmDbHelper, m_authDbHelper);
			((ASMDeregisterHandler) m_handler).setContext(m_context);
			((ASMDeregisterHandler) m_handler)
					.setAdditionalInfo(additionalInfo);
			((ASMDeregisterHandler) m_handler).startStage();
		} else if (reqType.equalsIgnoreCase("GetRegistrations")) {
			RaonLog.d(TAG, AsmStrings.decode("") + reqMessage);
			RaonLog.e(TAG, ConfigDb.decodeString(""));

			m_handler = new ASMGetRegistrationsHandler(this, reqMessage,
					m_asmDbHelper);
			((ASMGetRegistrationsHandler) m_handler).setContext(m_context);
			((ASMGetRegistrationsHandler) m_handler).sendEmptyMessage(1);
		} else if (reqType.equalsIgnoreCase("OpenSettings")) {
			RaonLog.d(TAG, AsmStrings.decode("") + reqMessage);

			m_handler = new ASMOpenSettingsHandler(this, reqMessage,
					m_asmDbHelper);
			((ASMOpenSettingsHandler) m_handler).setContext(m_context);
			((ASMOpenSettingsHandler) m_handler).sendEmptyMessage(1);
		} else {
			// send error;
			returnErrorResponse();
		}
	}

	/**
	 * Returns null both when parsing throws and when the parser gives null, so dispatchRequest
	 * sees one failure case for both.
	 */
	private String getRequestType(String reqMessage) {
		ASMRequest parsed;
		try {
			parsed = ASMRequest.fromJson(reqMessage);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (parsed == null) {
			return null;
		}

		return parsed.getRequestType();
	}

	/**
	 * Both helpers come from getInstance singletons; a false result makes process send the 0x00FB
	 * error. getInfo and getRegistrations ignore the result.
	 */
	private boolean initASM() {
		RaonLog.i(TAG, AsmStrings.decode(""));
		// init asm db
		m_asmDbHelper = AsmDatabase.getInstance(m_context);

		// init auth db
		m_authDbHelper = AuthDatabase.getInstance(m_context);
		if (m_asmDbHelper != null && m_authDbHelper != null) {

			return true;
		}
		RaonLog.i(TAG, ConfigDb.decodeString(""));

		return false;
	}

	/**
	 * Reads m_authDbHelper, so initASM must run first. Setup runs only when getAuthenticators
	 * returns null, and then in this order: short registration, full registration, token infos,
	 * then configs.
	 */
	private void installAuthenticatorIfNot(Context context) {
		RaonLog.i(TAG, AsmStrings.decode(""));
		if (m_authDbHelper.getAuthenticators() != null)
			return;

		ShortRegistrationFlow.registerAuthenticatorShort(context);
		RegistrationFlow.registerAuthenticator(context);

		m_asmDbHelper.createTokenInfos();
		m_authDbHelper.initConfigs();
	}

	/**
	 * Each key's data bytes become a name using the platform default charset. The dialog cannot be
	 * dismissed, so the user must press a button, and both buttons send what 11 to m_handler,
	 * which must then be an ASMAuthenticateHandler or the cast throws. Confirm carries userconfirm
	 * and usernameindex, while cancel carries only usercancel.
	 */
	public void openSelectUserNameDialog(final KeyMessage[] userNameList) {
		String[] userNames = new String[userNameList.length];

		for (int i = 0; i < userNameList.length; i++) {
			KeyMessage key = userNameList[i];
			// Example: key data of three bytes gives a three-character name in the list at the
			// same index i.
			String userName = new String(key.getKeyData());

			userNames[i] = userName;
		}

		m_selected_UserName = 0; // init
		AlertDialog.Builder dlg = new AlertDialog.Builder(m_context);

		dlg.setIcon(getResourceId(ConfigDb.decodeString(""), AsmStrings.decode("")));
		dlg.setTitle(ConfigDb.decodeString(""));

		dlg.setCancelable(false);

		// The listener only records the chosen row; nothing is sent to the handler until a button
		// is pressed.
		dlg.setSingleChoiceItems(userNames, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_selected_UserName = which;
					}
				});

		dlg.setPositiveButton(AsmStrings.decode(""),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ASMAuthenticateHandler authHandler = (ASMAuthenticateHandler) m_handler;
						Message msg = m_handler.obtainMessage();
						msg.what = 11;

						Bundle bundle = new Bundle();
						bundle.putBoolean("userconfirm", true);
						bundle.putInt("usernameindex", m_selected_UserName);

						msg.setData(bundle);
						authHandler.sendMessage(msg);
					}
				});

		dlg.setNegativeButton(ConfigDb.decodeString(""),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ASMAuthenticateHandler authHandler = (ASMAuthenticateHandler) m_handler;
						Message msg = m_handler.obtainMessage();
						msg.what = 11;

						Bundle bundle = new Bundle();
						bundle.putBoolean("usercancel", true);// Cancel

						msg.setData(bundle);
						authHandler.sendMessage(msg);
					}
				});

		dlg.create().show();
	}

	// For Transaction by text
	public void openTransactionContentConfirmDialog(String tc) {
		// The theme, title, layout, text view and buttons are all resolved by name at runtime
		// through getResourceId. When a name is absent the id is 0, findViewById then returns
		// null, and setText or setOnClickListener throws.
		m_dlg_confirm_tc = new Dialog(m_context, getResourceId( ConfigDb.decodeString(""),  AsmStrings.decode("")));
		m_dlg_confirm_tc.setTitle(getResourceId( ConfigDb.decodeString(""),  AsmStrings.decode("")));
		m_dlg_confirm_tc.setCancelable(false);
		m_dlg_confirm_tc.setContentView(getResourceId( ConfigDb.decodeString(""),  AsmStrings.decode("")));

		m_txt_tc = (TextView) m_dlg_confirm_tc.findViewById(getResourceId( ConfigDb.decodeString(""),  AsmStrings.decode("")));
		m_txt_tc.setText(tc);

		Button confirmButton = (Button) m_dlg_confirm_tc.findViewById(getResourceId( ConfigDb.decodeString(""),  AsmStrings.decode("")));
		// Both buttons send what 6 with userconfirm true or false to the authenticate handler,
		// then dismiss the shared dialog.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ASMAuthenticateHandler authHandler = (ASMAuthenticateHandler) m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 6;

				Bundle bundle = new Bundle();
				bundle.putBoolean("userconfirm", true);

				msg.setData(bundle);
				authHandler.sendMessage(msg);

				m_dlg_confirm_tc.dismiss();
			}
		});

		Button cancelButton = (Button) m_dlg_confirm_tc.findViewById(getResourceId( ConfigDb.decodeString(""),  AsmStrings.decode("")));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ASMAuthenticateHandler authHandler = (ASMAuthenticateHandler) m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 6;

				Bundle bundle = new Bundle();
				bundle.putBoolean("userconfirm", false);

				msg.setData(bundle);
				authHandler.sendMessage(msg);

				m_dlg_confirm_tc.dismiss();
			}
		});

		m_dlg_confirm_tc.show();
	}

	/**
	 * Same message contract as the text dialog, but the content is an image decoded from arrRaw at
	 * full size; the ImageView is made visible explicitly after the drawable is set.
	 */
	public void openTransactionImageConfirmDialog(byte[] arrRaw) {
		m_dlg_confirm_tc = new Dialog(m_context, getResourceId( AsmStrings.decode(""),  ConfigDb.decodeString("")));
		m_dlg_confirm_tc.setTitle(getResourceId( AsmStrings.decode(""),  ConfigDb.decodeString("")));
		m_dlg_confirm_tc.setCancelable(false);
		m_dlg_confirm_tc.setContentView(getResourceId( AsmStrings.decode(""),  ConfigDb.decodeString("")));
		
		m_image_tc = (ImageView) m_dlg_confirm_tc.findViewById(getResourceId( AsmStrings.decode(""),  ConfigDb.decodeString("")));
		m_image_tc.setImageDrawable(toBitmapDrawable(m_context.getResources(), arrRaw));
		m_image_tc.setVisibility(View.VISIBLE);

		Button confirmButton = (Button) m_dlg_confirm_tc.findViewById(getResourceId( AsmStrings.decode(""),  ConfigDb.decodeString("")));
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ASMAuthenticateHandler authHandler = (ASMAuthenticateHandler) m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 6;

				Bundle bundle = new Bundle();
				bundle.putBoolean("userconfirm", true);

				msg.setData(bundle);
				authHandler.sendMessage(msg);

				m_dlg_confirm_tc.dismiss();
			}
		});

		Button cancelButton = (Button) m_dlg_confirm_tc.findViewById(getResourceId( AsmStrings.decode(""),  ConfigDb.decodeString("")));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ASMAuthenticateHandler authHandler = (ASMAuthenticateHandler) m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 6;

				Bundle bundle = new Bundle();
				bundle.putBoolean("userconfirm", false);

				msg.setData(bundle);
				authHandler.sendMessage(msg);

				m_dlg_confirm_tc.dismiss();
			}
		});

		m_dlg_confirm_tc.show();
	}

	/**
	 * Errors are still delivered with RESULT_OK; the failure is carried only by the status code
	 * inside the JSON message.
	 */
	private void returnErrorResponse() {
		ASMResponse resp = new ASMResponse();
		resp.setStatusCode((short) 0x0001);

		String respMessage = resp.toJson();

		Intent response = new Intent();
		response.putExtra("message", respMessage);

		Bundle data = new Bundle();
		data.putString("message", respMessage);

		responseToFidoClient(data, Activity.RESULT_OK);
	}

	/**
	 * Same as above, but the caller chooses the status code.
	 */
	private void returnErrorResponse(short errCode) {
		ASMResponse resp = new ASMResponse();
		resp.setStatusCode(errCode);

		String respMessage = resp.toJson();

		Intent response = new Intent();
		response.putExtra("message", respMessage);

		Bundle data = new Bundle();
		data.putString("message", respMessage);

		responseToFidoClient(data, Activity.RESULT_OK);
	}

	/**
	 * Status 0x00FB is sent only from process, when initASM reports that a database could not be
	 * opened.
	 */
	private void returnDBErrorResponse() {
		ASMResponse resp = new ASMResponse();
		resp.setStatusCode((short) 0x00FB);

		String respMessage = resp.toJson();

		Intent response = new Intent();
		response.putExtra("message", respMessage);

		Bundle data = new Bundle();
		data.putString("message", respMessage);

		responseToFidoClient(data, Activity.RESULT_OK);
	}

	/**
	 * Public entry points so that handlers holding this object can end a request with an error.
	 */
	public void returnErrorResponseFromHelper() {
		returnErrorResponse();
	}

	public void returnErrorResponseFromHelper(short errCode) {
		returnErrorResponse(errCode);
	}

	/**
	 * Status 0x0000 marks success and goes through the same path as the errors, under the
	 * "message" key.
	 */
	public void returnNormalResponse() {
		ASMResponse resp = new ASMResponse();
		resp.setStatusCode((short) 0x0000);

		String respMessage = resp.toJson();

		Intent response = new Intent();
		response.putExtra("message", respMessage);
		
		Bundle data = new Bundle();
		data.putString("message", respMessage);

		responseToFidoClient(data, Activity.RESULT_OK);
	}

	/**
	 * The first argument is the resource type and the second the resource name; the lookup uses
	 * the context's own package and gives 0 when nothing matches.
	 */
	public int getResourceId(String pVariableName, String resourceName) {
		return m_context.getResources().getIdentifier(resourceName,
				pVariableName, m_context.getPackageName());
	}

	/**
	 * Only four handler types have release called on them; the other handlers are simply dropped.
	 * m_context is cleared, so a dialog call after this needs a new context.
	 */
	private void release() {
		if (m_handler != null) {
			if (m_handler instanceof ASMRegisterHandler) {
				((ASMRegisterHandler) m_handler).release();
			} else if (m_handler instanceof ASMAuthenticateHandler) {
				((ASMAuthenticateHandler) m_handler).release();
			} else if (m_handler instanceof ASMDeregisterHandler) {
				((ASMDeregisterHandler) m_handler).release();
			} else if (m_handler instanceof ASMGetInfoHandler) {
				((ASMGetInfoHandler) m_handler).release();
			}
		}

		m_handler = null;
		m_handlerFidoClientResponse = null;
		m_handlerOnePassMainResponse = null;
		m_context = null;
	}

	/**
	 * Synchronous path: it refreshes the static AAID list, opens the databases and returns the
	 * handler's Intent directly. It installs no authenticators and leaves m_handler untouched.
	 */
	public Intent getInfo(Context context, Intent data) {
		RaonLog.i(TAG, ConfigDb.decodeString(""));

		if (data.hasExtra(AsmStrings.decode(""))) {
			String intentAllowedAAIDList[] = data
					.getStringArrayExtra(ConfigDb.decodeString(""));

			ASMProcessorActivity.ALLOWED_AAID_LIST = intentAllowedAAIDList;
		} else {
			ASMProcessorActivity.ALLOWED_AAID_LIST = null;
		}

		m_context = context;
		initASM();

		String reqMessage = data.getStringExtra("message");

		ASMGetInfoHandler getInfoHandler = new ASMGetInfoHandler(context,
				reqMessage, m_asmDbHelper);

		RaonLog.i(TAG, AsmStrings.decode(""));

		return getInfoHandler.getInfo();
	}

	/**
	 * Synchronous like getInfo; the whole incoming Intent is passed on to the handler, not only
	 * its message string.
	 */
	public Intent getRegistrations(Context context, Intent data) {
		RaonLog.i(TAG, ConfigDb.decodeString(""));

		m_context = context;
		initASM();

		String reqMessage = data.getStringExtra("message");

		ASMGetRegistrationsHandler getRegisterHandler = new ASMGetRegistrationsHandler(this, reqMessage, m_asmDbHelper);

		getRegisterHandler.setContext(context);

		return getRegisterHandler.getRegistrations(data);
	}

	/**
	 * Asynchronous entry point; the request code is stored so every later responseToFidoClient
	 * call tags its Message with it. initASM must succeed before installAuthenticatorIfNot, which
	 * reads the auth database.
	 */
	public void process(Bundle bundle, int requestCode, Context context) {
		RaonLog.i(TAG, AsmStrings.decode(""));

		ASMProcessorActivity.ALLOWED_AAID_LIST = bundle
				.getStringArray(ConfigDb.decodeString(""));

		m_requestCode = requestCode;
		m_context = context;
		if (initASM() == true) {
			installAuthenticatorIfNot(m_context);
			dispatchRequest(bundle);
		} else {
			returnDBErrorResponse();
		}
	}

	public void setContext(Context context) {
		m_context = context;
	}

	/**
	 * Must be set before any response is sent, or responseToFidoClient fails on the null handler.
	 */
	public void setFidoClientResponseHandler(Handler handlerResponse) {
		m_handlerFidoClientResponse = handlerResponse;
	}

	public void setOnePassMainResponseHandler(Handler handlerResponse) {
		m_handlerOnePassMainResponse = handlerResponse;
	}

	/**
	 * The caller's Bundle is modified by adding "resultCode". what is the stored request code,
	 * which is still -1 if process has not run.
	 */
	public void responseToFidoClient(Bundle data, int resultCode) {
		Message msg = new Message();
		
		data.putInt("resultCode" , resultCode);
		
		msg.setData(data);
		msg.what = m_requestCode;

		m_handlerFidoClientResponse.sendMessage(msg);
	}

	/**
	 * Unlike responseToFidoClient, the caller supplies the request code rather than using the
	 * stored one.
	 */
	public void responseToOnePassMain(Bundle data, int resultCode, int requestCode) {
		Message msg = new Message();
		
		data.putInt("resultCode" , resultCode);
		
		msg.setData(data);
		msg.what = requestCode;

		m_handlerOnePassMainResponse.sendMessage(msg);
	}

	/**
	 * Writing resultReceiver to a Parcel and reading it back yields a parcel-created receiver that
	 * forwards results to resultReceiver, suited to passing in an Intent or Bundle.
	 * setDataPosition(0) rewinds so that createFromParcel reads from the start of the written
	 * data.
	 */
	public ResultReceiver getResultReceiver() {
		Parcel parcel = Parcel.obtain();
		resultReceiver.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);

		ResultReceiver receiver = ResultReceiver.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		return receiver;
	}
}
