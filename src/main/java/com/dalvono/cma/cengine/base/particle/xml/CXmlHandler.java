/*
 * Turns SAX events for a scene document into settings on a CyScene. Text is gathered into
 * textBuffer between an element's start and end tags and is read when the element closes. The
 * element name picks which field is set. Each model start tag appends a new CyParticleModel to the
 * scene. Later particle elements such as rotate, alpha or move_to_rect write into the model
 * returned by getLastParticleModel, so they depend on a model tag appearing before them. Other
 * elements, such as fps, max or width_height, set fields on the scene itself. Numbers are parsed
 * with the standard parse methods, which throw on malformed text, so the error ends the whole
 * parse.
 */
package com.dalvono.cma.cengine.base.particle.xml;

import com.dalvono.cma.cengine.base.particle.CyParticleConfig;
import com.dalvono.cma.cengine.base.particle.CyParticleModel;
import com.dalvono.cma.cengine.base.particle.CyScene;
import com.dalvono.cma.cengine.base.particle.CyTool;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CXmlHandler extends DefaultHandler{
	
	public static final String NONE="";
	public static final String OFFSET = "offset:";
	public static final String MATCH_PARENT= "match_parent";
	
	/**
	 * Created in startDocument, so startDocument must arrive before any other event uses it.
	 */
	private StringBuilder textBuffer=null;
	private CyScene scene = null;
	
	public static final String CHANCE_RANGE = "chance_range";
	public static final String ACTIVE_TIME = "active_time";
	public static final String MOVE_FROM_RECT = "move_from_rect";
	public static final String MOVE_FROM_CIRCLE = "move_from_circle";
	public static final String MOVE_TO_RECT = "move_to_rect";
	public static final String MOVE_TO_CIRCLE = "move_to_circle";
	
	public static final String ROTATE = "rotate";
	public static final String SCALE = "scale";
	public static final String ALPHA = "alpha";

	public static final String PIC_NAME = "pic_name";
	public static final String MEDIA_NAME = "media_name";
	public static final String MEDIA = "media";
	public static final String PIC = "pic";
	public static final String FPS = "fps";
	public static final String WIDTH_HEIGHT = "width_height";
	public static final String SRC_SCALE = "src_scale";
	public static final String SRC_LTWH = "src_ltwh";
	
	public static final String MODEL = "model";
	public static final String MAX = "max";
	public static final String TOUCH_MODE = "touch_mode";
	
	
	public CXmlHandler(CyScene s){
		scene= s;
	}
	@Override
	// xml文档开始
	public void startDocument() throws SAXException {
		super.startDocument();
		textBuffer = new StringBuilder();
		textBuffer.setLength(0);
	}
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atr) throws SAXException {
		super.startElement(uri, localName, qName, atr);
		// A SAXParserFactory is not namespace-aware by default, and localName is then empty, so
		// the qualified name is used instead.
		String node= localName.length()!=0? localName: qName;
		if(node.equals("model")){
			scene.addParticleModel(new CyParticleModel());
		}
		// Clearing here keeps only the text after the latest start tag, so a leaf element's buffer
		// holds just its own content.
		textBuffer.setLength(0);
	}
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one element's text across several characters calls, so the pieces are
		// appended rather than assigned.
		textBuffer.append(ch, start, length);
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		String node= localName.length()!=0? localName: qName;
		if(node.equals(PIC)){
			// pic is used in debug mode or when isInAsset(scene.config) holds, while pic_name is
			// used only outside debug mode. Outside debug mode with an asset config, both can set
			// picUrl and the later element wins. The same rule applies to media and media_name.
			if( CyParticleConfig.isDebug || CyParticleConfig.isInAsset(scene.config) ){
				scene.picUrl= textBuffer.toString();
			}
		}
		else if(node.equals(MEDIA)){
			if( CyParticleConfig.isDebug || CyParticleConfig.isInAsset(scene.config) ){
				scene.mediaUrl= textBuffer.toString();
			}
		}
		else if(node.equals(FPS)){
			// needSetFps records that the document set the rate explicitly.
			scene.fpsNum=Integer.parseInt(textBuffer.toString());
			scene.needSetFps=true;
		}
		else if(node.equals(PIC_NAME)){
			if(!CyParticleConfig.isDebug){
				scene.picUrl= textBuffer.toString();
			}
		}
		else if(node.equals(MEDIA_NAME)){
			if(!CyParticleConfig.isDebug){
				scene.mediaUrl= textBuffer.toString();
			}
		}
		
		else if(node.equals(WIDTH_HEIGHT)){
			// Two fields read by position: width, then height.
			String[] t= CyTool.getAry(textBuffer.toString());
			scene.sW=Integer.parseInt(t[0]);
			scene.sH=Integer.parseInt(t[1]);
		}
		else if(node.equals(SRC_SCALE)){
			String [] t = CyTool.getAry(textBuffer.toString());
			scene.scaleX= Float.parseFloat(t[0]);
			scene.scaleY= Float.parseFloat(t[1]);
		}
		else if(node.equals(MAX)){
			int max= Integer.parseInt(textBuffer.toString());
			scene.setMaxParticle(max);
		}
		else if(node.equals(TOUCH_MODE)){
			// The element's presence alone turns on touch mode; its first field is parsed as a
			// long interval and its second as an int count.
			scene.isTouchMode=true;
			String[] t= CyTool.getAry(textBuffer.toString());
			scene.addInterval= Long.parseLong(t[0]);
			scene.addNum= Integer.parseInt(t[1]);
		}
		
		else if(node.equals(CHANCE_RANGE)){
			CyParticleModel pm= scene.getLastParticleModel();
			String[] t= CyTool.getAry(textBuffer.toString());
			pm.aryChanceRange[0]=Float.parseFloat(t[0]);
			pm.aryChanceRange[1]=Float.parseFloat(t[1]);
		}
		else if(node.equals(ACTIVE_TIME)){
			CyParticleModel pm= scene.getLastParticleModel();
			String[] t= CyTool.getAry(textBuffer.toString());
			pm.minActiveTime= Long.parseLong(t[0]);
			pm.maxActiveTime= Long.parseLong(t[1]);
		}
		
		else if(node.equals(SRC_LTWH)){
			CyParticleModel pm= scene.getLastParticleModel();
			String[] t= CyTool.getAry(textBuffer.toString());
			pm.rcBmpLeft= Integer.parseInt(t[0]);
			pm.rcBmpTop= Integer.parseInt(t[1]);
			pm.width= Integer.parseInt(t[2]);
			pm.rcBmpRight= pm.rcBmpLeft+pm.width;
			pm.height= Integer.parseInt(t[3]);
			pm.rcBmpBottom= pm.rcBmpTop+pm.height;
			pm.centerX= pm.width/2;
			pm.centerY= pm.height/2;
		}
		else if(node.equals(MOVE_FROM_RECT)){
			CyParticleModel pm= scene.getLastParticleModel();
			pm.fromMoveArea = CyParticleModel.MoveArea.Rect;
			String[] t= CyTool.getAry(textBuffer.toString());
			pm.fromRc.l= Integer.parseInt(t[0]);
			pm.fromRc.t= Integer.parseInt(t[1]);
			// Width may be the literal match_parent, which maps to CyRect.MATCH_PARENT; height
			// must always be a number.
			if(MATCH_PARENT.equals(t[2])){
				pm.fromRc.w=CyParticleModel.CyRect.MATCH_PARENT;
			}
			else{
				pm.fromRc.w= Integer.parseInt(t[2]);
			}
			pm.fromRc.h= Integer.parseInt(t[3]);
		}
		else if(node.equals(MOVE_FROM_CIRCLE)){
			CyParticleModel pm= scene.getLastParticleModel();
			pm.fromMoveArea = CyParticleModel.MoveArea.Circle;
			String[] t= CyTool.getAry(textBuffer.toString());
			pm.fromCc.l= Integer.parseInt(t[0]);
			pm.fromCc.t= Integer.parseInt(t[1]);
			pm.fromCc.radius= Integer.parseInt(t[2]);
			// A fourth field sets isOffset whatever its content, because only the field count is
			// checked.
			if(t.length==4){
				pm.fromCc.isOffset=true;
			}
		}
		else if(node.equals(MOVE_TO_RECT)){
			CyParticleModel pm= scene.getLastParticleModel();
			pm.toMoveArea = CyParticleModel.MoveArea.Rect;
			String[] t= CyTool.getAry(textBuffer.toString());
			// A left or top field that contains the offset marker sets the matching offset flag.
			// The marker is replaced with NONE before the number is parsed. The else branches
			// reset the flags, so a model that is parsed again does not keep an earlier flag.
			if(t[0].contains(OFFSET)){
				pm.toRc.isOffsetLeft=true;
				t[0]= t[0].replace(OFFSET, NONE);
				pm.toRc.l= Integer.parseInt(t[0]);
			}
			else{
				pm.toRc.isOffsetLeft=false;
				pm.toRc.l= Integer.parseInt(t[0]);
			}
			if(t[1].contains(OFFSET)){
				pm.toRc.isOffsetTop=true;
				t[1]= t[1].replace(OFFSET, NONE);
				pm.toRc.t= Integer.parseInt(t[1]);
			}
			else{
				pm.toRc.isOffsetTop=false;
				pm.toRc.t= Integer.parseInt(t[1]);
			}
			if(MATCH_PARENT.equals(t[2])){
				pm.toRc.w=CyParticleModel.CyRect.MATCH_PARENT;
			}
			else{
				pm.toRc.w= Integer.parseInt(t[2]);
			}
			pm.toRc.h= Integer.parseInt(t[3]);
		}
		else if(node.equals(MOVE_TO_CIRCLE)){
			CyParticleModel pm= scene.getLastParticleModel();
			pm.toMoveArea = CyParticleModel.MoveArea.Circle;
			String[] t= CyTool.getAry(textBuffer.toString());
			pm.toCc.l= Integer.parseInt(t[0]);
			pm.toCc.t= Integer.parseInt(t[1]);
			pm.toCc.radius= Integer.parseInt(t[2]);
			if(t.length==4){
				pm.toCc.isOffset=true;
			}
		}
		else if(node.equals(ROTATE)){
			// Six fields are read by position: minimum and maximum starting rotation, minimum and
			// maximum target rotation, then rtX and rtY. The target fields may carry the offset
			// marker.
			CyParticleModel pm= scene.getLastParticleModel();
			String[] t= CyTool.getAry(textBuffer.toString());
			pm.minRotateFrom= Integer.parseInt(t[0]);
			pm.maxRotateFrom= Integer.parseInt(t[1]);
			if(t[2].contains(OFFSET)){
				pm.isOffsetRotate=true;
				t[2]= t[2].replace(OFFSET, NONE);
				pm.minRotateTo= Integer.parseInt(t[2]);
			}
			else{
				pm.isOffsetRotate=false;
				pm.minRotateTo= Integer.parseInt(t[2]);
			}
			if(t[3].contains(OFFSET)){
				pm.isOffsetRotate=true;
				t[3]= t[3].replace(OFFSET, NONE);
				pm.maxRotateTo= Integer.parseInt(t[3]);
			}
			else{
				pm.isOffsetRotate=false;
				pm.maxRotateTo= Integer.parseInt(t[3]);
			}
			pm.rtX= Integer.parseInt(t[4]);
			pm.rtY= Integer.parseInt(t[5]);
		}
		else if(node.equals(ALPHA)){
			CyParticleModel pm= scene.getLastParticleModel();
			String[] t= CyTool.getAry(textBuffer.toString());
			pm.minAlpha= Integer.parseInt(t[0]);
			pm.maxAlpha= Integer.parseInt(t[1]);
			pm.alphaAppearPercent= Float.parseFloat(t[2]);
			pm.alphaDisappearPercent= Float.parseFloat(t[3]);
			// The first four fields are required. The flash values are read only when there are
			// exactly six fields; with five, or more than six, the extra fields are ignored.
			if(t.length==6){
				pm.flashNum= Integer.parseInt(t[4]);
				pm.flashAlpha= Integer.parseInt(t[5]);
			}
		}
		else if(node.equals(SCALE)){
			// Four floats are read by position: minimum and maximum starting scale, then minimum
			// and maximum target scale.
			CyParticleModel pm= scene.getLastParticleModel();
			String[] t= CyTool.getAry(textBuffer.toString());
			pm.minScaleFrom= Float.parseFloat(t[0]);
			pm.maxScaleFrom= Float.parseFloat(t[1]);
			pm.minScaleTo= Float.parseFloat(t[2]);
			pm.maxScaleTo= Float.parseFloat(t[3]);
		}
		
	}
}
