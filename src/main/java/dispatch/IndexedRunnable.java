package dispatch;

import com.caldavio.socialsdk.DiscordRpcClient;

/** Runnable that makes one call on its target, chosen by index. */
public final class IndexedRunnable implements Runnable {
  public final Object target;
  public final int index;

  public IndexedRunnable(Object target, int index) {
    this.target = target;
    this.index = index;
  }

  @Override
  public void run() {
    switch (index) {
      case 19:
        ((DiscordRpcClient) target).doDisconnect();
        break;

      default:
        throw new IllegalStateException("no call " + index);
    }
  }
}
