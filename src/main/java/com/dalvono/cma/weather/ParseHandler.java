/*
 * A SAX handler that fills one response object while a document is parsed. For a city reply it
 * keeps the woeid and name of the first place element. For a forecast reply it keeps the
 * temperature unit and up to five forecast entries as small JSON strings. isover marks that enough
 * was read; if the document ends without it, getInfo returns null, so getInfo should be read only
 * after parsing finishes.
 */
package com.dalvono.cma.weather;

import org.json.JSONException;
import org.json.JSONStringer;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseHandler extends DefaultHandler{
	
	static final String TAG = "ParseHandler";	
	private RequestResponseInfoBase info;
	boolean isover = false;
	int infoType = 0;
	boolean isReadCharacters = false;
	String currentCharactersString = "";
	 
	public ParseHandler(int infotype) {
		infoType = infotype;
		// Any other type leaves info null.
		switch (infotype) {

		case TWConstants.REQUEST_SERVICE2HANDLER_FOR_CITY:
			info = new ResponseHandler2ServiceCityInfo();
			break;
		case TWConstants.REQUEST_SERVICE2HANDLER_FOR_FORECAST:
			info = new ResponseHandler2ServiceForecastInfo();
			break;
		default:
			break;
		}
	}

	public RequestResponseInfoBase getInfo() {
		return info;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		switch (infoType) {

		default:
			break;
		}

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// A city reply with no place element, or a forecast reply with fewer than five entries,
		// discards the partial result.
		if (!isover) {			
			info = null;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		switch (infoType) {
		case TWConstants.REQUEST_SERVICE2HANDLER_FOR_CITY:

			break;
		case TWConstants.REQUEST_SERVICE2HANDLER_FOR_FORECAST:

			break;

		default:
			break;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		switch (infoType) {
		case TWConstants.REQUEST_SERVICE2HANDLER_FOR_CITY:
			if (localName.equals("place")) {
				// Only the first place element is used; later ones are ignored.
				if (!isover) {
					((ResponseCityInfo) info).woeidStr = attributes.getValue("woeid");
					((ResponseCityInfo) info).cityNameStr = attributes.getValue("woe_name");
					
					isover = true;
				}
			}
			break;
		case TWConstants.REQUEST_SERVICE2HANDLER_FOR_FORECAST:
			if (localName.equals("units")) {
				// The unit is captured only while entries are still being collected; a units
				// element after the fifth forecast is ignored.
				if (!isover) {		
					((ResponseHandler2ServiceForecastInfo) info).temperatureCorF = attributes.getValue("temperature");
				}
			}
			if (localName.equals("forecast")) {
				if (!isover) {		
					String jsonString;
					try {
						// Each entry becomes an object with the keys day, date, low, high and
						// code. ResponseService2LayerWeatherInfo later reads low, high and code
						// from the first entry.
						jsonString = new JSONStringer().object()
								.key("day")
								.value(attributes.getValue("day"))
								.key("date")
								.value(attributes.getValue("date"))
			                    .key("low")
			                    .value(attributes.getValue("low"))
			                    .key("high")
			                    .value(attributes.getValue("high"))
			                    .key("code")
			                    .value(attributes.getValue("code"))
								.endObject().toString();
					
						((ResponseHandler2ServiceForecastInfo) info).forcasts
								.add(jsonString);
					} catch (JSONException e) {
						// A JSON error skips this entry, and the skipped entry does not count
						// toward five.
						e.printStackTrace();
					}
					
					
					// only the first five forecasts are kept
					if (((ResponseHandler2ServiceForecastInfo) info).forcasts.size() == 5) 
					{
						isover = true;	
					}
				}
			}

		default:
			break;
		}
	}
}
