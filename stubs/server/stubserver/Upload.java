package stubserver;

import static stubserver.StubServer.*;

/**
 * Picture upload (uploadpic.do, on upload.example as UploadFileTask sends it and on the API host):
 * the first file part is stored (Store.addPicture) and served at /files/NAME. Envelope C, flat:
 * result_code 0 with the picture's URL in result_data (and url), 15 without a session or a file.
 */
class Upload {

    static void routes() {
        on("/fileclient/api/cream/uploadpic.do", Upload::uploadPic);
    }

    static Object uploadPic(Req q) {
        byte[] data = q.files.isEmpty() ? null : q.files.values().iterator().next();
        if (q.st.sessions.get(q.str("uid")) == null || data == null || data.length == 0) return map("result_code", 15, "msg", "");
        boolean png = data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        String url = q.st.addPicture(data, png ? "png" : "jpg");
        return map("result_code", 0, "msg", "", "result_data", url, "url", url);
    }
}
