package edu.normerix.aits.auth.engine;

public abstract class AbstractEngine implements Engine {

	/**
	 * Maps ENGINE_EAS to EASEngine and ENGINE_SITEMINDER to SiteMinderEngine. Any other id throws
	 * IllegalArgumentException.
	 */
	public static AbstractEngine getEngine( int engine ) {
		switch( engine ) {
			case ENGINE_EAS:
				return new EASEngine();
			case ENGINE_SITEMINDER:
				return new SiteMinderEngine();
			default:
				throw new IllegalArgumentException( "Engine not supported" );
		}
	}
}
