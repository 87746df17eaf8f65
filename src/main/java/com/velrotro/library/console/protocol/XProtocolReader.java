/*
 * Builds the command list from an XML protocol. Each child of the root becomes an instance of
 * childClass, cast to Command, and each of its children an instance of grandChildClass, cast to
 * Unit. Element text and attributes are written by reflection into public fields of matching name.
 * The stream constructor sets both classes and parses at once; on a parse error it logs, and
 * commandList stays the empty list read created.
 */
package com.velrotro.library.console.protocol;

import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 说明:协议读取类
 *
 */
public class XProtocolReader
{
	private List<Command> commandList;
	
	private Class<?> childClass;
	private Class<?> grandChildClass;

	
	public static final String RECEIVE_TYPE="receive";
	public static final String SEND_TYPE="send";
	
    private static final String UNIT_LIST="unitList";
    private static final String VALUE="value";
	private static final String INTEGER="Integer";

	
	
	public XProtocolReader()
	{
		
	}
	
	
	public XProtocolReader(InputStream is,Class<?> childClass,Class<?> grandChildClass)
	{
		this.childClass=childClass;
		this.grandChildClass=grandChildClass;
		try
		{
			commandList	=read(is);
		}catch (MalformedURLException e)
		{
			e.printStackTrace();
		}catch (DocumentException e) {
			e.printStackTrace();
	    }
	}
	
	/**
	 * 作用:读取协议中的命令
	 * @param fileInput
	 * @return
	 * @throws MalformedURLException
	 * @throws DocumentException
	 */
	private List<Command> read(InputStream fileInput)throws MalformedURLException, DocumentException 
	{
		
		commandList=new ArrayList<Command>();
		//创建一个xml解析对象
		SAXReader reader=new SAXReader();
		//禁用外部实体
		try
		{
			// Turns off external general and parameter entities and external DTD loading before
			// parsing; a feature the parser rejects is logged and parsing continues.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e)
		{
			e.printStackTrace();
		}
		//读取一个文件转换成Document 
		Document document=reader.read(fileInput);
		//获取根元素
		Element rootElement=document.getRootElement();
		//遍历
		for (Iterator<?> it = rootElement.elementIterator();it.hasNext();)
		{
			Element chile = (Element) it.next();
			// Attributes of the command element fill same-named public fields of childClass.
			Command commandObject=(Command) initXMLObject(chile, childClass);
			
			List<Unit> unitList =new ArrayList<Unit>();
			commandObject.setUnitList(unitList);
			
			
			for (Iterator<?> iterator = chile.elementIterator(); iterator.hasNext();)
			{
				Element grandChild = (Element) iterator.next();
			    Unit grandChidlObject	=	(Unit) initXMLObject(grandChild,grandChildClass);
			    unitList.add(grandChidlObject);
			}
			// If childClass also has a public field named unitList, it is set by reflection to the
			// same list passed to setUnitList.
			Field[] fields = commandObject.getClass().getFields();
			for (Field field : fields)
			{
		      if (UNIT_LIST.equals(field.getName()))
		      {
				try
				{
					field.set(commandObject, unitList);
				} catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				} catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
		      }
			}
	    commandList.add(commandObject);
	    
		}
		return commandList;
	}
	
	
	private Object initXMLObject(Element chile, Class<?> childClass)
	{
		Object object=null;
		try
		{
			object = childClass.newInstance();
		} catch (InstantiationException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		// The element's data, when non-null, goes into the public field named value.
		Object dataValue = chile.getData();
		Field[] fields = childClass.getFields();
		if(dataValue!=null)
		{
			try
			{
				Field valueField = childClass.getField(VALUE);
				valueField.set(object, dataValue);
			} catch (SecurityException e1)
			{
				e1.printStackTrace();
			} catch (NoSuchFieldException e1)
			{
				e1.printStackTrace();
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		for (Iterator<?> iterator = chile.attributeIterator(); iterator.hasNext();)
		  {
			Attribute attribute = (Attribute) iterator.next();
			for (Field field : fields)
			{
				String fieldName=field.getName();
				Class<?> type = field.getType();
				
				String simpleName = type.getSimpleName();
				if (fieldName.equals(attribute.getName()))
				{
					try
					{
						String value = attribute.getValue();
						// Fields whose type name contains Integer get Integer.valueOf of the
						// attribute text, so index="3" becomes 3; others get the raw String.
						if(simpleName.contains(INTEGER))
						field.set(object,Integer.valueOf(value));
						else
					    field.set(object, value);
						
					} catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					} catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
				}
			}
		  }
		return object ;
	}
	
	/**
	 * Only stores the classes; parsing uses whatever is set when read runs.
	 */
	public void setProtocolClass(Class<?> childClass,Class<?> grandClass)
	{
		this.childClass=childClass;
		this.grandChildClass=grandClass;
	}


	public List<Command> getCommandList()
	{
		return commandList;
	}

	public void setCommandList(List<Command> commandList)
	{
		this.commandList = commandList;
	}
}
