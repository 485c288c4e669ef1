package edu.normerix.aits.billing.engine;

import edu.normerix.aits.billing.engine.tclink.TCLinkEngine;

/**
 * This is an abstract 'Engine' class that is responsible for generating the specific
 * Engine subclass. It currently only generates the TCLinkEngine.
 *
 */
public abstract class AbstractEngine implements Engine {
	
	/**
	 * Gets an engine based on the service provider supplied.
	 * @param serviceProvider currently only supports a value of 1, which is for TCLink
	 * 				based processing
	 * @return AbstractEngine object 
	 */
	public static AbstractEngine getEngine(int serviceProvider) {
		AbstractEngine engine = null;
		
		// Only ENGINE_TCLINK is mapped, to TCLinkEngine. Any other value throws
		// IllegalArgumentException, so this never returns null.
		switch (serviceProvider) {
			case ENGINE_TCLINK:
				engine = new TCLinkEngine();
				break;
			default: throw new IllegalArgumentException("Engine not supported");
		}
		
		return engine;
	}
}
