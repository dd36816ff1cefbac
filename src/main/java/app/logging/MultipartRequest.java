package app.logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One multipart/form-data POST: form fields and files are collected, then execute sends them and
 * returns the response body. A status other than 2xx throws IOException.
 */
public class MultipartRequest {
    private static final String LINE = "\r\n";
    private final String url;
    private final String boundary = "----LogReport" + System.currentTimeMillis();
    private final List<String[]> fields = new ArrayList<>();
    private final List<Object[]> files = new ArrayList<>();

    public MultipartRequest(String url) {
        this.url = url;
    }

    public void addFormField(String name, String value) {
        fields.add(new String[]{name, value == null ? "" : value});
    }

    public void addFile(String fieldName, File file) {
        files.add(new Object[]{fieldName, file});
    }

    public String execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try {
            OutputStream out = connection.getOutputStream();
            for (String[] field : fields) {
                write(out, "--" + boundary + LINE
                        + "Content-Disposition: form-data; name=\"" + field[0] + "\"" + LINE
                        + "Content-Type: text/plain; charset=UTF-8" + LINE + LINE
                        + field[1] + LINE);
            }
            for (Object[] entry : files) {
                File file = (File) entry[1];
                write(out, "--" + boundary + LINE
                        + "Content-Disposition: form-data; name=\"" + entry[0] + "\"; filename=\"" + file.getName() + "\"" + LINE
                        + "Content-Type: application/octet-stream" + LINE + LINE);
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
                write(out, LINE);
            }
            write(out, "--" + boundary + "--" + LINE);
            out.close();

            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
            }
            StringBuilder response = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }
            return response.toString();
        } finally {
            connection.disconnect();
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
