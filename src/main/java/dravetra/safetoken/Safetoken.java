package dravetra.safetoken;

import dravetra.crypto.RSA_Profile;
import dravetra.util.URIQueryParser;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Map;

/**
 * A token as issued: the RSA_Profile hex (identifier, n, p, r, version), optionally followed by
 * '?' and a query with "duid" and "data", for example "0a6b696d4062616e6b...?duid=D1&data=x".
 */
public class Safetoken extends RSA_Profile {

	private String duid;
	private String data;

	public Safetoken(String tokenUri) throws SafetokenException {
		super(tokenUri.split("\\?", 2)[0]);
		int query = tokenUri.indexOf('?');
		if (query >= 0) {
			try {
				Map<String, String> params = URIQueryParser.parse(tokenUri.substring(query + 1));
				this.duid = params.get("duid");
				this.data = params.get("data");
			} catch (UnsupportedEncodingException e) {
				throw new SafetokenException(e);
			}
		}
	}

	@Override
	public BigInteger p() {
		return p;
	}

	@Override
	public BigInteger r() {
		return r;
	}

	public String duid() {
		return duid;
	}

	public String data() {
		return data;
	}
}
