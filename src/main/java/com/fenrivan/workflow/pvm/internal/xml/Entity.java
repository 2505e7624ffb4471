/*
 * Contract for a source that supplies its XML content as a SAX input source.
 */
package com.fenrivan.workflow.pvm.internal.xml;

import org.xml.sax.InputSource;

public interface Entity
{
  InputSource getInputSource();
}
