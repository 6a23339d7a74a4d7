// Stand-in for Google Play Services' sign-in types (not the real library): a sign-in result.
package q0;

public class c_2 {
}
