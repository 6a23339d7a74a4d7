// Stand-in for Google Play Services' sign-in types (not the real library): the API client's
// connection callbacks (b_2) and connection failure listener (c_2).
package b0;

public abstract class f_2 {
    public interface b_2 {
    }

    public interface c_2 {
    }
}
