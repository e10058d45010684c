/*
 * Performs one blocking HTTP call with HttpURLConnection and returns the status code and body
 * text. Each request carries the SDK token header and JSON content headers, and non-GET requests
 * stream the request's JSON body as UTF-8. Error statuses read the error stream, and a connection
 * that was opened is disconnected in the finally block. IOException propagates to the caller,
 * while an OutOfMemoryError becomes HttpResponse.OFFLINE.
 */
package io.jalvato.core.http;

import io.jalvato.JalvatoConfig;
import io.jalvato.core.log.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpExecutor {

    public HttpResponse execute(HttpRequest request) throws IOException {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method);
            // The token is read from JalvatoConfig.appToken on every call.
            connection.setRequestProperty("Authorization", "JALVATO-SDK-TOKEN " + JalvatoConfig.appToken);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Accept-Encoding", "utf-8");
            connection.setRequestProperty("Content-Type", "application/json");

            if (!request.method.equals("GET")) {
                connection.setDoOutput(true);
                // A chunk length of 0 selects the default chunk size, so the body is streamed
                // without a known Content-Length.
                connection.setChunkedStreamingMode(0);

                BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream(), 512);
                bos.write(request.body.toString().getBytes("utf-8"));
                bos.flush();
                bos.close();
            }

            int status = connection.getResponseCode();
            InputStream inputStream;

            // For 4xx and 5xx the body is on the error stream, because getInputStream throws for
            // those codes. The error stream is null when the server sent no body.
            if (status >= 400) {
                inputStream = connection.getErrorStream();
                if (inputStream == null) {
                    return new HttpResponse(status);
                }
            } else {
                inputStream = connection.getInputStream();
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String inputLine;

            // readLine strips line terminators, so a multi-line body comes back joined into one
            // line with no separators.
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }

            br.close();

            return new HttpResponse(status, sb.toString());

        } catch (OutOfMemoryError e) {
            Logger.info("Out of memory error occurred.", e);
            return HttpResponse.OFFLINE;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
