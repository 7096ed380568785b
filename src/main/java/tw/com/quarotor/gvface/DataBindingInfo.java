/*
 * Declares an empty class DataBindingInfo with no fields or methods.
 */
package tw.com.quarotor.gvface;

public class DataBindingInfo {
}
