/**
 * Task contract: exec does the work and may throw; cancel stops it.
 */
public interface TimeoutIF
{
  public void exec() throws Exception;
  public void cancel();
}
