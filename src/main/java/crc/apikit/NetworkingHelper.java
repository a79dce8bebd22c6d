/*
 * Performs blocking HTTP requests with HttpURLConnection and maps JSON through one shared Jackson
 * ObjectMapper. The JSON methods all go through jsonRequest, which builds the URL, writes an
 * optional JSON body and hands the connection to processURLConnectionResponse. That method parses
 * a success body into a list of the given class, or an error body through
 * processURLConnectionError. Each wrapper-returning method uses FAILED_REQUEST_CODE when no
 * response was obtained, while byteGETRequest returns raw bytes or null. FetchableAsyncTask calls
 * these from a background task because they block on network I/O.
 */
package crc.apikit;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NetworkingHelper {
    private static final String LOG_TAG = "NetworkingHelper";

    /**
     * A pseudo status used when no HTTP status was obtained. It lies outside 2xx, so wrapped
     * results report failure.
     */
    public static final int FAILED_REQUEST_CODE = 1000;

    /**
     * Shared by every request. processURLConnectionResponse reconfigures it on each call, so those
     * deserialization settings also govern error-body parsing.
     */
    static private ObjectMapper mapper = new ObjectMapper();

    private static final String HTTP_METHOD_GET = "GET";
    private static final String HTTP_METHOD_POST = "POST";
    private static final String HTTP_METHOD_PUT = "PUT";
    private static final String HTTP_METHOD_DELETE = "DELETE";

    public NetworkingHelper() { }

    @Nullable
    public static byte[] byteGETRequest(@NotNull String requestString) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(requestString);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }

            byte[] imageData = byteBuffer.toByteArray();
            return imageData;
        } catch (IOException e) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Error opening http connection\n" + e);
        } catch (ClassCastException e) {
            CrcLogger.LOG_ERROR(LOG_TAG, "URL from request is not an http path");
        } finally {
            // Disconnect runs on every path, including after the return inside the try.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }

    /**
     * Sends no query node and no body, so any query must already be in requestString.
     */
    @NotNull
    public static ApiResponseWrapper jsonGETRequest(@NotNull String requestString, @NotNull Class classType) {
        return jsonGETRequest(requestString, null, null, classType);
    }

    @NotNull
    public static ApiResponseWrapper jsonGETRequest(@NotNull String requestString, @Nullable ObjectNode queryParams, @Nullable Object bodyParams, @NotNull Class classType) {
        return jsonRequest(HTTP_METHOD_GET, requestString, queryParams, bodyParams, classType);
    }

    @NotNull
    public static ApiResponseWrapper jsonPOSTRequest(@NotNull String requestString, @Nullable Object bodyParams, @NotNull Class classType) {
        return jsonRequest(HTTP_METHOD_POST, requestString, null, bodyParams, classType);
    }

    @NotNull
    public static ApiResponseWrapper jsonPUTRequest(@NotNull String requestString, @Nullable Object bodyParams, @NotNull Class classType) {
        return jsonRequest(HTTP_METHOD_PUT, requestString, null, bodyParams, classType);
    }

    /**
     * DELETE sends neither a query node nor a body.
     */
    public static ApiResponseWrapper jsonDELETERequest(@NotNull String requestString, @NotNull Class classType) {
        return jsonRequest(HTTP_METHOD_DELETE, requestString, null, null, classType);
    }

    /**
     * Streams the file's raw bytes as the POST body with the given content type, then parses the
     * reply the same way jsonRequest does. On I/O failure or a non-HTTP URL it returns a failed
     * wrapper with a generic message. Both the connection and the file stream are closed in
     * finally either way.
     */
    @NotNull
    public static ApiResponseWrapper postFileRequest(@NotNull String requestString, @NotNull String mimeType, @NotNull File file, @NotNull Class classType) {
        HttpURLConnection urlConnection = null;
        FileInputStream fileInputStream = null;
        try {
            //Get file input stream for sending to server
            fileInputStream = new FileInputStream(file);

            //Create connection and set parameters
            URL url = new URL(requestString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", mimeType);
            // The length is narrowed to int, so the file must be under 2 GiB. Fixed-length mode
            // then streams the body without buffering it whole, and exactly this many bytes must
            // be written.
            int dataLength = (int)file.length();
            urlConnection.setRequestProperty("Content-Length", Integer.toString(dataLength));
            urlConnection.setFixedLengthStreamingMode(dataLength);

            //Send file
            int len;
            byte[] buffer = new byte[1024];
            OutputStream outStream = new BufferedOutputStream(urlConnection.getOutputStream());
            while ((len = fileInputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }

            // Pushes the buffered tail out before processURLConnectionResponse asks for the status
            // code.
            outStream.flush();

            return processURLConnectionResponse(urlConnection, classType);

        } catch (IOException e) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Error opening http connection\n" + e);
        } catch (ClassCastException e) {
            CrcLogger.LOG_ERROR(LOG_TAG, "URL from request is not an http path");
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return ApiResponseWrapper.getFailedRequestObject("Unable to process request. Please try again later.");
    }

    /**
     * Shared path for GET, POST, PUT and DELETE. A non-null queryParams node is encoded into the
     * URL, and a non-null body is serialized as JSON except for GET. Exceptions are caught and
     * turned into a FAILED_REQUEST_CODE wrapper that carries errorMessage.
     */
    @NotNull
    private static ApiResponseWrapper jsonRequest(@NotNull String httpMethod, @NotNull String requestString, @Nullable ObjectNode queryParams, @Nullable Object bodyParams, @NotNull Class classType) {
        HttpURLConnection urlConnection = null;

        // Only the IOException branch fills this in; after a ClassCastException the failed wrapper
        // carries the empty string.
        String errorMessage = "";
        try {
            //If query params is not null, append them to the request string
            if (queryParams != null) {
                //Build query string
                String queryString = "";
                // Each field name and its text value are URL-encoded as UTF-8 and joined with &,
                // e.g. {"q":"a b","n":"1"} becomes q=a+b&n=1.
                Iterator<String> keys = queryParams.fieldNames();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = queryParams.findValue(key).asText();
                    String finalKey = URLEncoder.encode(key, "utf-8");
                    String finalValue = URLEncoder.encode(value, "utf-8");
                    queryString += finalKey + "=" + finalValue;
                    if (keys.hasNext()) {
                        queryString += "&";
                    }
                }

                //Add query string to request string
                if (!requestString.contains("?")) {
                    requestString += "?" + queryString;
                } else {
                    requestString += "&" + queryString;
                }
            }

            //Open and configure connection for request
            URL url = new URL(requestString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(httpMethod);
            // JSON Content-Type is set for every method, including bodiless GET and DELETE.
            urlConnection.setRequestProperty("Content-Type", "application/json");

            //Write body params if they exist
            if (bodyParams != null && !"GET".equals(httpMethod)) {
                // The body is serialized twice: once as bytes to send and once as a string for the
                // warning log. Content-Length comes from the byte count.
                byte[] bytes = mapper.writeValueAsBytes(bodyParams);
                String strJson = mapper.writeValueAsString(bodyParams);
                CrcLogger.LOG_WARNING("NetworkingHelper", "body params " + strJson);
                int dataLength = bytes.length;

                //Configure connection
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Length", Integer.toString(dataLength));
                // Fixed-length mode requires that exactly dataLength bytes be written, which the
                // single write of bytes satisfies.
                urlConnection.setFixedLengthStreamingMode(dataLength);

                //Write data
                OutputStream outStream = new BufferedOutputStream(urlConnection.getOutputStream());
                outStream.write(bytes);
                outStream.flush();
                CrcLogger.LOG_INFO(LOG_TAG, "Output stream flushed and request sent");
            }

            // Both success and server-error responses return from here. The finally block
            // disconnects only after the body has been fully read into the wrapper.
            return processURLConnectionResponse(urlConnection, classType);

        } catch (IOException e) {
            errorMessage = "Unable to process request. Please try again later.";
            CrcLogger.LOG_ERROR(LOG_TAG, "Error opening http connection\n" + e);
        } catch (ClassCastException e) {
            CrcLogger.LOG_ERROR(LOG_TAG, "URL from request is not an http path");
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return ApiResponseWrapper.getFailedRequestObject(errorMessage);
    }

    /**
     * Turns a completed connection into a wrapper. Codes below 400 have their body parsed as a
     * JSON list of classType, and codes 400 and above are read from the error stream into an
     * ApiError.
     */
    @NotNull
    private static ApiResponseWrapper processURLConnectionResponse(@NotNull HttpURLConnection urlConnection, @NotNull Class classType) {
        CrcLogger.LOG_INFO(LOG_TAG, "processURLConnectionResponse started");
        ApiResponseWrapper apiResponseWrapper;

        // A single JSON object is accepted as a one-element list, e.g. {"id":1} yields a list with
        // one instance. Fields the model lacks are ignored instead of failing the parse.
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // Stays FAILED_REQUEST_CODE if getResponseCode itself throws, so the catch then returns a
        // generic failure.
        int responseCode = FAILED_REQUEST_CODE;
        try {
            responseCode = urlConnection.getResponseCode();
            CrcLogger.LOG_INFO(LOG_TAG, "Opening URL input stream in processUrlConnectionResponse");
            // Codes 300 to 399 are parsed as data here, yet the wrapper's wasRequestSuccessful
            // reports them as failures.
            if (responseCode < 400) {
                //Everything is ok
                InputStream inputStream = urlConnection.getInputStream();
                List<Object> apiObjects = mapper.readValue(inputStream, mapper.getTypeFactory().constructCollectionType(List.class, classType));
                CrcLogger.LOG_INFO(LOG_TAG, "List of apiObjects created from input stream. List has " + (apiObjects == null ? "null" : apiObjects.size()));
                apiResponseWrapper = new ApiResponseWrapper(responseCode, apiObjects);
            } else {
                //Server threw an error
                ApiError error = processURLConnectionError(responseCode, urlConnection.getErrorStream());
                CrcLogger.LOG_ERROR(LOG_TAG, "Request error:  " + urlConnection.getRequestMethod() + " " + urlConnection.getURL());
                CrcLogger.LOG_ERROR(LOG_TAG, "(" + responseCode + ") " + error.getErrorMessage());

                apiResponseWrapper = new ApiResponseWrapper(responseCode, error);
            }
        } catch (IOException ignored) {
            CrcLogger.LOG_ERROR(LOG_TAG, "IOException: " + ignored.toString());

            // A 204 has no body to parse and still succeeds, with no objects. Any other body that
            // cannot be read or parsed fails the request.
            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                ArrayList<Object> nullArrayObject = new ArrayList<>();
                apiResponseWrapper = new ApiResponseWrapper(responseCode, nullArrayObject);
            } else {
                apiResponseWrapper = ApiResponseWrapper.getFailedRequestObject("Unable to process request. Please try again later.");
            }
        }

        return apiResponseWrapper;
    }

    /**
     * Processes URLConnection Error Streams
     *
     * @param code - Response code from the server
     * @param errorStream - IO stream containing ApiError
     *
     * @return ApiError
     */
    @NotNull
    private static ApiError processURLConnectionError(int code, @Nullable InputStream errorStream) {
        ApiError error;

        //Server threw an error
        try {
            error = errorStream != null ? mapper.readValue(errorStream, ApiError.class) : null;
        }
        catch (IOException ignored) {
            error = null;
        }

        if (error == null || error.getErrorMessage().length() == 0) {
            error = new ApiError();
            switch (code) {
                case 404: //Fallthrough
                case NetworkingHelper.FAILED_REQUEST_CODE:
                    error.setMessage("Unable to reach site. Please try again later");
                    break;

                default: //unknown code
                    error.setMessage("Unknown Error");
                    break;
            }
        }

        return error;
    }
}
