package tw.com.quarotor.gvface.database.model;

import io.realm.RealmObject;

/**
 * One face photo of a local person, as Base64 text.
 */
public class PhotoRealm extends RealmObject {
    private String base64Str;

    public String getBase64Str() {
        return base64Str;
    }

    public void setBase64Str(String base64Str) {
        this.base64Str = base64Str;
    }
}
