package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.context.CustomChallengeContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * 서버와의 TCP 소켓 연결을 관리하고, fallback 서버(원본/대체) 접속과 
 * 기본적인 패킷 읽기/쓰기, 연결 종료를 수행하는 클래스.
 */
public class ServerConnection
{
	protected Socket socket		 = null;
	protected DataOutputStream output	= null;
	protected DataInputStream 	 input	= null;
	public static final int TIMEOUT_MILLIS = 300 * 1000;
	
	protected byte msgType;
	private boolean usedFallback = false;

	
	/**
	 * 주어진 Host, Port로 접속
	 */
	public ServerConnection(String host,int port) throws ConnectionException
	{
		try
		{
			InetAddress addr = InetAddress.getByName(host);
			socket = new Socket( addr, port );
			output = new DataOutputStream(socket.getOutputStream());
			input =  new DataInputStream(socket.getInputStream() );
		}
		catch(IOException ex)
		{
			throw new ConnectionException(CustomChallengeContext.decodeChallengeText(""));
		}
	}


	/**
	 * 원본 서버와 대체 서버 두 곳에 순차적으로 접속을 시도하는 fallback 생성자.
	 * 먼저 원본 서버에 접속을 시도하자. 
	 * 원본 서버 접속에 실패하면 대체 서버로 접속
	 * 원본 서버, 대체 서버 모두 접속에 실패하면 ConnectionException.
	 * @param host_orignal
	 * @param port_orignal
	 * @param host_substitute
	 * @param port_substitue
	 * @throws ConnectionException
	 */
	public ServerConnection(String host_orignal,int port_orignal , String host_substitute,int port_substitue) throws ConnectionException
	{
		try
		{
			InetAddress addr_original = InetAddress.getByName( host_orignal );
			socket = new Socket( addr_original, port_orignal );
			output = new DataOutputStream(socket.getOutputStream());
			input =  new DataInputStream(socket.getInputStream() );
			usedFallback = true;
		}
		catch(IOException ex)
		{
		}

		CryptoLog.log("", CustomChallengeContext.decodeChallengeText("")+usedFallback );
		if(!usedFallback)
		{
			try
			{
				InetAddress addr_substitute = InetAddress.getByName(host_substitute);
				CryptoLog.log("", AuthenticateIn.decodeString(""));
				CryptoLog.log("", CustomChallengeContext.decodeChallengeText("") + addr_substitute+AuthenticateIn.decodeString("") + port_substitue);
				socket = new Socket( addr_substitute, port_substitue );
				CryptoLog.log("", CustomChallengeContext.decodeChallengeText(""));
				output = new DataOutputStream(socket.getOutputStream());
				input =  new DataInputStream(socket.getInputStream() );
			}
			catch (IOException ex)
			{
				throw new ConnectionException(AuthenticateIn.decodeString(""));
			}
		}

		try
		{
			socket.setSoTimeout(TIMEOUT_MILLIS);
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 소켓, 입출력 스트림을 닫아서 연결을 종료
	 */
	public void close() throws ConnectionException
	{
		try
		{
			if( input != null )    input.close();
			if( output != null )   output.close();
			if( socket != null )   socket.close();
		}
		catch(IOException ex)
		{
			throw new ConnectionException(AuthenticateIn.decodeString( "")+ ex.getMessage());
		}
	}

	/**
	 * 패킷 구조 : type + length + body
	 * type 필드는 DataOutputStream writePacket()의 인수로 입력됨
	 * length는 body 필드의 길이를 2-bytes의 바이트 배열로 나타냄 (Big Endian)
	 * body는 length 바이트의 임의의 바이트들의 값을 가짐
	 */
	public byte[] readPacket() throws ConnectionException
	{
		try
		{
			byte [] header = new byte[3];

			input.readFully( header );

			msgType = header[0];

			int packetlen = ((header[1] & 0xFF)*256) + (header[2]& 0xFF);

			if( packetlen < 0 || packetlen > 65536 )
			{
				throw new ConnectionException(CustomChallengeContext.decodeChallengeText("")+packetlen);
			}

			if( packetlen == 0 )
			{
				return null;
			}

			byte [] data = new byte[packetlen];

			input.readFully( data );

			return data;
		}
		catch( IOException ex )
		{
			throw new ConnectionException(AuthenticateIn.decodeString(""));
		}
	}
	//클라이언트가 서버에 패킷을 보낼때
	public void writePacket( byte[] data, byte msgtype ) throws ConnectionException
	{
		try
		{
			byte [] block = new byte[3+data.length];
			block[0] = msgtype;
			block[1] = (byte) ((data.length>>8) & 0xFF);
			block[2] = (byte) (data.length & 0xFF);
			System.arraycopy( data, 0, block, 3, data.length );

			output.write( block );
		}
		catch( IOException ex )
		{
			throw new ConnectionException(CustomChallengeContext.decodeChallengeText(""));
		}
	}

	public void readSome(byte[] data) throws Exception, IOException
	{
		input.read(data);
	}

	public void write(byte[] data) throws IOException
	{
		output.write(data);
	}

	public void readFully(byte[] data) throws IOException
	{
		int total=data.length;
		int comp = 0;
		int off = 0;

		while(total>0)
		{

			comp = input.read(data,off,total);


			if(comp==-1)
			{
				break;
			}
			else
			{
				total-=comp;
			}

			off+=comp;
		}
	}
}
