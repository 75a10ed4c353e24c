/*
 * Runs one clip fetch from the command line and discards the result, so only a printed stack trace
 * shows a failure.
 */
package communication;

public class Tester {

	public static void main(String[] args){
		HostCommunication.get().getClips();
	}
	
}
