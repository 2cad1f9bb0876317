package dravetra.safetoken.pattern.view.utils;

import dravetra.safetoken.pattern.view.PatternLockView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class PatternLockUtils {

    /**
     * Lower-case hex SHA-1 of the dots' indexes (row * dot count + column), one byte each in
     * drawing order.
     */
    public static String patternToSha1(PatternLockView view, List<PatternLockView.Dot> pattern) {
        byte[] indexes = new byte[pattern.size()];
        for (int i = 0; i < indexes.length; i++) {
            PatternLockView.Dot dot = pattern.get(i);
            indexes[i] = (byte) (dot.getRow() * view.getDotCount() + dot.getColumn());
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(indexes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
