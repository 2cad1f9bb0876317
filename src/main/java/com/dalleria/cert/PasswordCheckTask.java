/*
 * Runs on a worker thread after ProtocolStartListener has set pinForm.protocol. It checks the
 * certificate password, then checks the three-part number, then calls export1 with the certificate
 * and key data. Each outcome sets resultCode and resultMessage on pinForm and then posts code 1, 2
 * or 3 to its handler.
 */
package com.dalleria.cert;

import com.dalleria.crypto.HmacProvider;
import com.dalleria.crypto.RsaPublicKey;
import com.dalleria.ksw.RSKSWCertManager;

import java.util.Hashtable;

//判断用户输入的密码是否正确
final class PasswordCheckTask 
implements Runnable {
	final ProtocolStartListener listener;
	
	//判断用户输入的密码是否正确
	public void run() {
		Hashtable<String, String> result = 
			new Hashtable<String, String>();
		//checkPassword(...)：检查证书的口令是否正确
		if (RSKSWCertManager.getInstance(this.listener.pinForm.getApplicationContext()).checkPassword(this.listener.pinForm.certificate, this.listener.pinForm.passwordInput.getText().toString().getBytes())) {
			// The three segments are joined before validation, so 1234, 5678 and 9012 give
			// 123456789012. trim removes only outer whitespace, so inner spaces still count toward
			// the length.
			String memberNumber = new StringBuilder().insert(0, this.listener.pinForm.part1.getText().toString()).append(this.listener.pinForm.part2.getText().toString()).append(this.listener.pinForm.part3.getText().toString()).toString().trim();
			
			// The non-short-circuit | reads all three fields. Any empty segment fails with message
			// 2 before the length check runs.
			if ((this.listener.pinForm.part1.getText().toString().equals("")) | (this.listener.pinForm.part2.getText().toString().equals("")) | (this.listener.pinForm.part3.getText().toString().equals(""))) {
				this.listener.pinForm.resultCode = "";
				this.listener.pinForm.resultMessage = "인증번호 입력창에 입력값이 없습니다.";
				this.listener.pinForm.handler.sendMessage(this.listener.pinForm.handler.obtainMessage(2));
				return;
			}
			// Only the combined length is checked, so segments of 5, 4 and 3 characters also pass.
			if (memberNumber.length() != 12) {
				this.listener.pinForm.resultCode = "";
				this.listener.pinForm.resultMessage = "인증번호가 12자리가 아닙니다. ";
				this.listener.pinForm.handler.sendMessage(this.listener.pinForm.handler.obtainMessage(2));
				return;
			}
			
			//ICRP操作结果. export1(...)：进行ICRP动作。
			result = this.listener.pinForm.protocol.export1(
				this.listener.pinForm.certificate.getCertData(), 
				this.listener.pinForm.certificate.getKeyData(), 
				this.listener.pinForm.certificate.getKmCertData(), 
				this.listener.pinForm.certificate.getKmKeyData(),
				memberNumber);
			
			// The code and message come from the table export1 returns. The comparisons below pick
			// message 3, 2 or 1 from the code.
			this.listener.pinForm.resultCode = ((String) result.get(RsaPublicKey.getString("")));
			this.listener.pinForm.resultMessage = ((String) result.get(HmacProvider.getString("")));
			if (!(this.listener.pinForm.resultCode.equals("")) && !(this.listener.pinForm.resultCode.equals(""))) {
				if (this.listener.pinForm.resultCode.equals("")) {
					this.listener.pinForm.handler.sendMessage(this.listener.pinForm.handler.obtainMessage(3));
					return;
				}
				this.listener.pinForm.handler.sendMessage(this.listener.pinForm.handler.obtainMessage(2));
				return;
			}

			this.listener.pinForm.handler.sendMessage(this.listener.pinForm.handler.obtainMessage(1));
			return;
		}

		// This runs only when checkPassword returns false; the number segments are never examined
		// in that case.
		this.listener.pinForm.resultCode = "";
		this.listener.pinForm.resultMessage = "인증서 비밀번호가 틀렸습니다.";
		this.listener.pinForm.handler.sendMessage(this.listener.pinForm.handler.obtainMessage(2));
	}
  
	PasswordCheckTask(ProtocolStartListener listener)
	{
		this.listener = listener;
	}
}
