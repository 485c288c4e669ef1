package edu.normerix.aits.auth.engine;

public abstract class AbstractEngine implements Engine {

	/**
	 * Maps 1 to EASEngine and 2 to SiteMinderEngine. Any other id throws IllegalArgumentException.
	 */
	public static AbstractEngine getEngine( int engine ) {
		switch( engine ) {
			case 1: // EAS
				return new EASEngine();
			case 2: // SiteMinder
				return new SiteMinderEngine();
			default:
				throw new IllegalArgumentException( "Engine not supported" );
		}
	}
}
