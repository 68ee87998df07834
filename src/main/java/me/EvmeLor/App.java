/*
 * Reads command-line flags into a download link, an output path and a list of request headers,
 * then passes them to JDK17HTTPSender.GET, which saves the response body to that path. An unknown
 * flag, a repeated -out or -link, a header without a colon, or a missing link or path prints usage
 * and ends the process.
 */
package me.EvmeLor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class App {

    /**
     * Exits with status 0 even for bad input; arg is null when no arguments, or no -link or -out, were given.
     */
    private static void showHelpAndExit(String arg){
        System.out.println("invalid arg: " + arg);
        System.out.println("-out=<path for file to save>     NOTE: it can use just one time\n" +
                "-link=<download link>            NOTE: it can use just one time\n" +
                "-header=<header name>:<value>    NOTE: it can use multiple times\n");
        System.exit(0);
    }

    public static void main(String[] args) throws IOException, InterruptedException {

        if(args.length < 1){
            showHelpAndExit(null);
        }

        List<String[]> headers = new ArrayList<>();
        String saveTo = null;
        String link = null;

        for (String arg : args) {
            // Trimming drops surrounding spaces, so " -out=a.txt " is still recognised and yields
            // "a.txt".
            arg = arg.trim();
            if(arg.startsWith("-out=")){
                if(saveTo == null){
                    saveTo = arg.substring(5);
                }else{
                    showHelpAndExit(arg);
                }
            }else if(arg.startsWith("-link=")){
                if(link == null){
                    link = arg.substring(6);
                }else{
                    showHelpAndExit(arg);
                }
            }else if(arg.startsWith("-header=")){
                String mixedHeader = arg.substring(8);
                // Splits on the first colon only, so "-header=Authorization:Bearer a:b" gives name
                // "Authorization" and value "Bearer a:b", and "X: 1" keeps the leading space in "
                // 1".
                int splitter = mixedHeader.indexOf(":");
                if(splitter < 0){
                    // Never returns, because System.exit ends the process before the substring
                    // calls could see -1.
                    showHelpAndExit(arg);
                }
                String head = mixedHeader.substring(0,splitter);
                String value = mixedHeader.substring(splitter+1);
                headers.add(new String[]{head,value});
            }else{
                showHelpAndExit(arg);
            }
        }

        if(link == null || saveTo == null){
            showHelpAndExit(null);
        }

        JDK17HTTPSender.GET(link,saveTo, headers.toArray(new String[0][]));
    }



}
