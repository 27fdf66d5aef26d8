/*
 * Receives each possible result point ZXing reports while decoding and passes it straight to the
 * viewfinder's addPossibleResultPoint.
 */
package app.scan;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.yz.jdd.scan.view.ViewfinderView;

public final class ViewfinderCallback implements ResultPointCallback {

  private final ViewfinderView viewfinder;

  public ViewfinderCallback(ViewfinderView viewfinder) {
    this.viewfinder = viewfinder;
  }

  @Override
  public void foundPossibleResultPoint(final ResultPoint point) {
    viewfinder.addPossibleResultPoint(point);
  }
}
