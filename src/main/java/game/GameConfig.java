/*
 * Mutable launch options, filled from property files and command-line arguments, then read at
 * startup.
 */
package game;

/**
 * Contains games configuration values.
 * 
 */
public class GameConfig
{
	public boolean dev = false;
	public boolean bench = false;
	public boolean skipinstall = false;
	public String externaldatapath = "";
	public String level = "";
}
