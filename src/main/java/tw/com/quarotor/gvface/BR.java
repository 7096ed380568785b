/*
 * Fixed binding-property ids, mirrored by InnerBrLookup in DataBinderMapperImpl.
 */
package tw.com.quarotor.gvface;

public class BR {
  public static final int _all = 0;

  public static final int myBindingData = 1;
}
