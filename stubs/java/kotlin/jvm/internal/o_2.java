package kotlin.jvm.internal;

/** Stand-in for the Kotlin runtime's function reference base under its hidden name: what the reference names. */
public class o_2 {
   public final int arity;
   public final Class owner;
   public final String name;
   public final String signature;
   public final int flags;

   public o_2(int arity, Class owner, String name, String signature, int flags) {
      this.arity = arity;
      this.owner = owner;
      this.name = name;
      this.signature = signature;
      this.flags = flags;
   }
}
