/*
 * Result of enabling face recognition; only the inherited code, status and command are carried.
 */
package tw.com.quarotor.gvfaceapi.response;

public class FaceRecognitionEnableResult extends BaseResult {

    public FaceRecognitionEnableResult() {
    }
}
