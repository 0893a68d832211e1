/*
 * Line-based text channel: readLine and writeLine carry text, and the other methods set buffering,
 * synchrony, filter, timeout, flushing and context. Each of those returns a TextChannel, so calls
 * can be chained.
 */
package unnamed;

import java.io.IOException;

public interface TextChannel extends BaseChannel {
    
    String readLine() throws IOException;
    
    void writeLine(String text) throws IOException;
    
    TextChannel buffered();
    
    TextChannel asynchronous();
    
    TextChannel synchronous();
    
    TextChannel withFilter(PacketContext filter);
    
    TextChannel unbuffered();
    
    TextChannel withTimeout(int milis);
    
    TextChannel autoFlush();
    
    TextChannel withContext(Object context);
    
}
