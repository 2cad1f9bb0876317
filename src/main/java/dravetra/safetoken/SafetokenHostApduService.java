/*
 * Emulates an NFC card: processCommandApdu checks CLA and INS and hands each command to a SELECT,
 * sign or get-modulus handler, and the subclass-supplied apduResponse produces the reply bytes. A
 * SELECT of a known AID sets the selected flag and starts a worker thread. Signing and modulus
 * reads are refused until that happens, and onDeactivated clears the flag. processSignMessage
 * passes each message to the worker through requestQueue and takes the result from responseQueue,
 * and each side waits in 100 ms steps until the timeout runs out.
 */
package dravetra.safetoken;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import dravetra.util.Arrays;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class SafetokenHostApduService extends HostApduService implements Runnable {
        
	private static final int STATE_NONE = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_RESPONDING = 2;
	private static final int STATE_WAITING = 3;
	private static final int STATE_DONE = 4;
	private static final int STATE_ERROR = 5;
	
	private static final byte CLA_STANDARD = (byte)0;
	private static final byte CLA_PROPRIETARY = (byte)0x80;
	
	private static final byte INS_SELECT_FILE = (byte)0xa4;
	private static final byte INS_SIGN_MESSAGE = (byte)0x20;
	private static final byte INS_GET_MODULUS = (byte)0x24;
	
	
	/**
	 * AIDs that SELECT accepts, filled once by the static initializer and matched byte by byte in
	 * processSelectFile.
	 */
	private static ArrayList<byte[]> knownAids = new ArrayList<byte[]>();
	

	/**
	 * Set only by a successful SELECT and cleared by onDeactivated; while it is false, sign and
	 * get-modulus answer SW12_CONDITION.
	 */
	private boolean selected = false;
	
	/**
	 * Starts null and is never assigned in this class, so a subclass sets it; until then the
	 * handlers catch the failure and return an error status.
	 */
	protected SafetokenHostApduResponse apduResponse = null;
	/**
	 * run() keeps looping only while its own thread is still this field, so a new SELECT makes the
	 * older worker stop after its current wait or request.
	 */
	private Thread worker = null;
	/**
	 * Both hand-off lists are recreated on each SELECT and hold one entry at a time: the sender
	 * adds one entry, and the receiver reads index 0 and then clears the list.
	 */
	private ArrayList<byte[]> requestQueue = null;
	private ArrayList<byte[]> responseQueue = null;
	/**
	 * Counted in 100 ms wait steps, so the default 10000 gives up to 100 waits, about ten seconds.
	 */
	private long timeout = 10000;
	
	public long getTimeout() {
		return timeout;
	}

	static {
		knownAids.add(SafetokenHostApduResponse.AID_X8BYTE_CASHCARD);
		knownAids.add(SafetokenHostApduResponse.AID_KFTC_CASHCARD);
		
	}
		
	@Override
	public abstract void onCreate();
	
	@Override
	public void onDeactivated(int reason) {
		selected = false;
	}
	
	/**
	 * Needs at least the five header bytes CLA, INS, P1, P2 and P3; everything from index 5 on
	 * becomes the handler's data, so a bare 5-byte command passes an empty array.
	 */
	@Override
	public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
		byte[] response = SafetokenHostApduResponse.SW12_UNDEFINED;
		byte cla, ins;
		
		if (commandApdu.length < 5) {
			return SafetokenHostApduResponse.SW12_INVALID_LENGTH;
		}
		
		cla = commandApdu[0];
		ins = commandApdu[1];
		
		switch (cla) {
		case CLA_STANDARD:
			
			switch (ins) {
			case INS_SELECT_FILE:
				response = processSelectFile(commandApdu[2], commandApdu[3], commandApdu[4], Arrays.copyOfRange(commandApdu, 5, commandApdu.length));
				break;
			default:
				response = SafetokenHostApduResponse.SW12_INVALID_INS;
			}
			
			break;
		case CLA_PROPRIETARY:
			switch (ins) {
			case INS_SIGN_MESSAGE:
				response = processSignMessage(commandApdu[2], commandApdu[3], commandApdu[4], Arrays.copyOfRange(commandApdu, 5, commandApdu.length));
				break;
			case INS_GET_MODULUS:
				response = processGetModulus(commandApdu[2], commandApdu[3], commandApdu[4], Arrays.copyOfRange(commandApdu, 5, commandApdu.length));
				break;
			default:
				response = SafetokenHostApduResponse.SW12_INVALID_INS;
			}

			break;
		default:
			response = SafetokenHostApduResponse.SW12_INVALID_CLA;
			
		}
		
		return response;
	}

	/**
	 * Needs a prior SELECT and P1, P2 and P3 all zero; a null reply or any exception becomes
	 * SW12_UNDEFINED.
	 */
	protected byte[] processGetModulus(byte p1, byte p2, byte p3, byte[] data) {
		byte[] response = null, srcRaw = null;
		ByteArrayOutputStream os = null;
		
		if (!selected) {
			return SafetokenHostApduResponse.SW12_CONDITION;
		}
		
		if (p1 != 0 || p2 != 0) {
			return SafetokenHostApduResponse.SW12_INVALID_P1P2;
		}
		
		if (p3 != 0) {
			return SafetokenHostApduResponse.SW12_INVALID_LENGTH;
		}
		
		try {
			
			srcRaw = apduResponse.responseGetModulus();
			os = new ByteArrayOutputStream();
			os.write(srcRaw, 0, srcRaw.length);
			
			// A reply longer than two bytes gets SW12_OK appended; one of two bytes or fewer is
			// returned as it is.
			if (srcRaw.length > 2) {
				os.write(SafetokenHostApduResponse.SW12_OK, 0, SafetokenHostApduResponse.SW12_OK.length);
			} 
			
			response = os.toByteArray();
			
		} catch (Exception e) {
			response = SafetokenHostApduResponse.SW12_UNDEFINED;
		} finally {
			try {
				os.close();
			} catch (Exception e) {
			}
		}
		
		return response;
	}

	protected byte[] processSelectFile(byte p1, byte p2, byte p3, byte[] data) {
		byte[] response = null, srcRaw = null, targetAid = null;
		ByteArrayOutputStream os = null;
		
		// Only select-by-name (P1 0x04, P2 0x00) is accepted.
		if (p1 != 0x04 || p2 != 0x00) {
			return SafetokenHostApduResponse.SW12_INVALID_P1P2;
		}
		
		// A trailing Le byte is allowed: with P3 = 7 and 8 data bytes, the last byte is dropped
		// and the remaining 7 are matched as the AID.
		if (data.length == (p3 & 0xff) + 1) {
			data = Arrays.copyOfRange(data, 0, data.length - 1);
		}
		
		if (p3 != data.length) {
			return SafetokenHostApduResponse.SW12_INVALID_LENGTH;
		}
		
		for (int i = 0; i < knownAids.size(); i++) {
			byte[] known = knownAids.get(i);
			int matched = 0;
			if (known.length != data.length) continue;
			for (; matched < known.length; matched++) {
				if (known[matched] != data[matched]) break;
			}
			if (matched == known.length) {
				targetAid = known;
				break;
			}
		}
		
		if (targetAid == null) {
			return SafetokenHostApduResponse.SW12_FILE_NOT_FOUND;
		}
		
		try {
			
			srcRaw = apduResponse.responseSelectFile(targetAid);
			os = new ByteArrayOutputStream();
			os.write(srcRaw, 0, srcRaw.length);
			
			if (srcRaw.length > 2) {
				os.write(SafetokenHostApduResponse.SW12_OK, 0, SafetokenHostApduResponse.SW12_OK.length);
			} 
			
			response = os.toByteArray();
			
			// Start the worker that signs the messages queued by processSignMessage
			selected = true;
			worker = new Thread(this);
			// The queues are created before start(), so the new thread copies these fresh lists,
			// while any older worker keeps the lists it copied.
			requestQueue = new ArrayList<byte[]>();
			responseQueue = new ArrayList<byte[]>();
			worker.start();
			
		} catch (IOException e) {
			response = SafetokenHostApduResponse.SW12_RECORD_NOT_FOUND;
		} catch (Exception e) {
			response = SafetokenHostApduResponse.SW12_UNDEFINED;
		} finally {
			try {
				os.close();
			} catch (Exception e) {
			}
		}
		
		return response;
	}

	protected byte[] processSignMessage(byte p1, byte p2, byte p3, byte[] data) {
		byte[] response = SafetokenHostApduResponse.SW12_UNDEFINED;
		ByteArrayOutputStream os = null;
		
		if (!selected) {
			return SafetokenHostApduResponse.SW12_CONDITION;
		}
		
		if (p1 != 0 || p2 != 0) {
			return SafetokenHostApduResponse.SW12_INVALID_P1P2;
		}
		
		// P3 is read unsigned here, so a message may be up to 255 bytes long.
		if ((p3 & 0xff) != data.length) {
			return SafetokenHostApduResponse.SW12_INVALID_LENGTH;
		}
		
		try {
			
			requestQueue.add(data);
			
			synchronized (requestQueue) {
				requestQueue.notify();
			}
			
			int loopMax = (int)(timeout / 100);
			
			for (int i = 0; i < loopMax; i++) {
					
				// Each pass checks for the result before waiting, and the worker's notify cuts a
				// wait short.
				if (responseQueue.size() == 1) {
					
					break;
					
				}
				
				try {
					
					synchronized (responseQueue) {
						if (responseQueue.size() != 1) {
							responseQueue.wait(100);
						}
					}
					
				} catch (Exception e) {
					
					
					
				}
				
			}
			
			
			// If nothing arrived in time, get(0) throws IndexOutOfBoundsException, which is
			// returned as SW12_CLIENT_ERROR.
			byte[] source = responseQueue.get(0);
			responseQueue.clear();
			
			os = new ByteArrayOutputStream();
			os.write(source, 0, source.length);
			
			if (source.length > 2) {
				os.write(SafetokenHostApduResponse.SW12_OK, 0, SafetokenHostApduResponse.SW12_OK.length);
			} 
			
			response = os.toByteArray();
			
		} catch (IndexOutOfBoundsException e) {
			response = SafetokenHostApduResponse.SW12_CLIENT_ERROR;
		} catch (Exception e) {
			response = SafetokenHostApduResponse.SW12_UNDEFINED;
		} finally {
			try {
				os.close();
			} catch (Exception e) {
			}
		}
		
		return response;
	}

	/**
	 * Copies the queue fields and the timeout once at start, so setTimeout affects only workers
	 * started later.
	 */
	@Override
	public void run() {
		Thread current = Thread.currentThread();
		ArrayList<byte[]> requests = requestQueue;
		ArrayList<byte[]> responses = responseQueue;
		byte[] response = null;
		
		
		
		int loopMax = (int)(timeout / 100);
		
		
		while (current == worker) {
		
			int loop = 0;
			
			while (loop < loopMax) {
				
				if (requests.size() == 1) break;
				
				try {
					synchronized (requests) {
						if (requests.size() != 1) {
							requests.wait(100);
						}
					}
				} catch (Exception ie) {
				}
				
				loop++;
			}
			
			// With no message in time, SW12_TIMEDOUT stays in the response list until the next
			// sign command takes it, and the worker ends until another SELECT starts a new one.
			if (loop == loopMax) {
				
				responses.add(SafetokenHostApduResponse.SW12_TIMEDOUT);
				
				synchronized (responses) {
					responses.notify();
				}
				return;
			}
			
			
		
		try {	
			
			byte[] source = requests.get(0);
			requests.clear();
			
			response = apduResponse.responseSignMessage(source);
			
			responses.add(response);
			
		} catch (IndexOutOfBoundsException e) {
			responses.add(SafetokenHostApduResponse.SW12_CLIENT_ERROR);
		} catch (IOException e) {
			responses.add(SafetokenHostApduResponse.SW12_SERVER_ERROR);
		} catch (Exception e) {
			responses.add(SafetokenHostApduResponse.SW12_UNDEFINED);
		} finally {
			
			// The notify runs on success and on every failure, so the waiting APDU thread wakes
			// without using up its timeout.
			synchronized (responses) {
				responses.notify();
			}

		}
		
		}

		
		
		
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	

	
}
