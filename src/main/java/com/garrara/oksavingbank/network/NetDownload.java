/*
 * Downloads one URL in the background into the app's internal files directory and reports the
 * outcome to a ProcessCallback. StartDownload stores the listener, loads the localized error text
 * and captures the directory before it starts a DownloadFilesTask, because the task reads these
 * outer fields. doInBackground streams the response into a file and leaves either the file's
 * absolute path or an error text in mResultMessage. onPostExecute then hands the boolean result
 * and that message to the listener on the main thread.
 */
package com.garrara.oksavingbank.network;

import android.content.Context;
import android.os.AsyncTask;

import com.garrara.oksavingbank.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NetDownload {

    private String mResultMessage;
    private String fileName = "";
    private String file_path = "";
    private String mErrorMessage;
    private ProcessCallback mListener;

    public void StartDownload(Context ctx, String urlpath, ProcessCallback listener) {
        this.mListener = listener;

        // Base text for the NETERR001 and NETERR999 messages built after a cancelled download or a
        // failed close.
        mErrorMessage = ctx.getResources().getString(R.string.common_str_0000);
        file_path = ctx.getFilesDir().toString();
        // Only the first URL passed to execute is read, as aurl[0].
        new DownloadFilesTask().execute(urlpath);
    }

    private class DownloadFilesTask extends AsyncTask<String, String, Boolean> {

        @Override
        public Boolean doInBackground(String... aurl) {

            int count;
            // Stays -1 when the server sends no Content-Length, which turns off progress reporting
            // and makes the result false.
            long lenghtOfFile = -1;
            boolean result;
            InputStream input = null;
            OutputStream output = null;
            try {
                    String fileUrl = aurl[0];
                    URL url = new URL(fileUrl);
                    URLConnection conection;
                    conection = url.openConnection();

                    conection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
                    // Asks the server not to compress the body, so the bytes written to disk are
                    // the file itself and the content length matches them.
                    conection.setRequestProperty("Accept-Encoding", "identity");
                    conection.setRequestProperty("Accept-Language", "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7");

                    conection.connect();

                    input = new BufferedInputStream(conection.getInputStream(), 8192);

                    // Read after connect; getContentLength returns -1 when the length is unknown.
                    lenghtOfFile = conection.getContentLength();
                    Map<String, List<String>> headerFields = conection.getHeaderFields();

                    if (headerFields.get("Content-Disposition") != null) {
                        // The header's list is turned into a string, for example [attachment;
                        // filename="docs/a.pdf"]. The text after the first '=' is then
                        // "docs/a.pdf"], which loses its quotes and bracket to become docs/a.pdf
                        // and then a.pdf once everything up to the last slash or backslash is cut.
                        // If the header has no '=', fileName keeps its earlier value, which is
                        // empty on a new instance.
                        String fileNameTemp = headerFields.get("Content-Disposition").toString();
                        if (fileNameTemp != null && fileNameTemp.indexOf("=") != -1) {

                            fileName = fileNameTemp.split("=")[1];
                            fileName = fileName.replaceAll("\"", "");
                            fileName = fileName.replaceAll("]", "");
                            fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                            if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
                                // Stripping can leave a name that is not a usable file, so it
                                // falls back to a locale-based name, for example OK_PDF_ko_KR.pdf.
                                fileName = "OK_PDF_" + Locale.getDefault() + ".pdf";
                            }
                        }

                    } else {
                        fileName = "OK_PDF_" + Locale.getDefault() + ".pdf";

                    }


                    File fp = new File(file_path, fileName);
                    // The stream below opens in append mode, so an older file with the same name
                    // is deleted first to keep its bytes out of the new download.
                    if (fp.exists()) {
                        fp.delete();
                    }
                    {
                        output = new FileOutputStream(fp, true);
                    }
                    byte data[] = new byte[1024];
                    long total = 0;
                    boolean cancelled = false;
                    while ((count = input.read(data)) != -1) {
                        if (isCancelled()) {
                            cancelled = true;
                            break;
                        }
                        total += count;
                        // Percent is total*100/length in bytes, for example 512 of 2048 gives 25.
                        // onProgressUpdate only calls super, so these values are not shown
                        // anywhere.
                        if (lenghtOfFile > 0)
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile), "Downloaded " + total + "KB / " + lenghtOfFile + "KB (" + (int) (((float) total / lenghtOfFile) * 100) + "%)");
                        output.write(data, 0, count);
                    }
                    if (cancelled) {
                        // A cancelled download returns false and leaves the partly written file on
                        // disk.
                        mResultMessage = mErrorMessage + " (NETERR001)";
                        result = false;
                    } else {
                        output.flush();
                        mResultMessage = fp.getAbsolutePath();
                        // only counts as success when the server reported a content length
                        result = lenghtOfFile > 0;
                    }
            } catch (java.io.FileNotFoundException e) {
                // These handlers pass the exception's own message on, and that message can be
                // null.
                mResultMessage = e.getMessage();
                result = false;
            } catch (MalformedURLException exception) {
                mResultMessage = exception.getMessage();
                result = false;
            } catch (IOException e) {
                mResultMessage = e.getMessage();
                result = false;
            } finally {
                // Closing runs on every path. A failed close replaces the result with NETERR999
                // and false, even after a successful download.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        mResultMessage = mErrorMessage + " (NETERR999)";
                        result = false;
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        mResultMessage = mErrorMessage + " (NETERR999)";
                        result = false;
                    }
                }
            }
            return result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mListener != null) {
                mListener.onProcess(result, mResultMessage);
            }
        }

        @Override
        public void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

    }
}
