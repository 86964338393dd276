/*
 * Provides the five fixed rows of a server entry form: name, IP, port, user name and password.
 * Each row pairs a label with an EditText and a clear button. The clear button is shown only while
 * the field has focus and holds text, and the frame's background follows the field's focus. The
 * port row starts with a default port and the password row masks its input. A scan icon's listener
 * resets shared scan state and opens CaptureActivity.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

 public class AddAdapter extends BaseAdapter{
	Context m_Context;
	String[] m_ItemNameArray;
	/**
	 * Row count, taken from the label array, so 5.
	 */
	int m_num;
	// Each row is inflated once and kept, so a relayout that asks for a row again keeps its text.
	View[] m_Rows;
	
	
	public AddAdapter(Context context){
		m_Context = context;
		m_ItemNameArray = new String[]{
				m_Context.getResources().getString(R.string.sev_name),
				m_Context.getResources().getString(R.string.net_ip),
				m_Context.getResources().getString(R.string.port_no),
				m_Context.getResources().getString(R.string.uname),
				m_Context.getResources().getString(R.string.upwd)
		};
		m_num = m_ItemNameArray.length;
		m_Rows = new View[m_num];
	}
	
	public int getCount(){
		return m_num;
	}
	
	/**
	 * No item object or distinct id is exposed; the typed text lives only in the cached row views.
	 */
	public Object getItem(int position){
		return null;
	}
	
	public long getItemId(int position){
		return 0;
	}
	
	public View getView(int position,View convertView,ViewGroup parent){
		// A row is inflated on its first call only, so the listeners below are attached once per
		// view.
		if(m_Rows[position] != null){
			return m_Rows[position];
		}
		// convertView is ignored; the new row is stored in m_Rows below.
		View view = LayoutInflater.from(m_Context).inflate(R.layout.device_item_x,null);
		TextView nameText = (TextView) view.findViewById(R.id.item_name);
		final EditText contentText = (EditText) view.findViewById(R.id.item_content);
		ImageView codeImage = (ImageView) view.findViewById(R.id.code_der);
		final ImageView clearBtn = (ImageView)view.findViewById(R.id.clean_btn);
		final RelativeLayout editLayout = (RelativeLayout) view.findViewById(R.id.edit_layout);
		// A new row starts with no clear button and the normal frame, matching an empty, unfocused
		// field.
		clearBtn.setVisibility(View.INVISIBLE);
		clearBtn.setClickable(false);
		editLayout.setBackgroundResource(R.layout.background_edit_normal);
		clearBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				contentText.setText("");
			}
		});
		contentText.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){
				
			}
			
			public void beforeTextChanged(CharSequence s,int start,int count,int after){
				
			}
			
			// Example: typing "a" while focused shows the clear button and the focus frame;
			// emptying the field hides the button, and the frame still follows focus.
			public void onTextChanged(CharSequence s,int start,int before,int count){
				if(s.toString().length() > 0){
					if(contentText.hasFocus()){
						clearBtn.setVisibility(View.VISIBLE);
						clearBtn.setClickable(true);
						editLayout.setBackgroundResource(R.layout.background_edit_focus);			
					}
					else{
						clearBtn.setVisibility(View.INVISIBLE);
						clearBtn.setClickable(false);						
						editLayout.setBackgroundResource(R.layout.background_edit_normal);						
					}

				}					
					else{
						clearBtn.setVisibility(View.INVISIBLE);
						clearBtn.setClickable(false);					
						if(!contentText.hasFocus()){
							editLayout.setBackgroundResource(R.layout.background_edit_normal);
						}
						else{	
							editLayout.setBackgroundResource(R.layout.background_edit_focus);							
						}				
				} 
			}
		});
		contentText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View view,boolean hasFocus){
				// Losing focus always hides the clear button, even when text remains.
				if(!hasFocus){
					clearBtn.setVisibility(View.INVISIBLE);
					clearBtn.setClickable(false);				
					editLayout.setBackgroundResource(R.layout.background_edit_normal);				
				}
				else{	
					editLayout.setBackgroundResource(R.layout.background_edit_focus);
					if(contentText.getText().toString().length() > 0){
						clearBtn.setVisibility(View.VISIBLE);
						clearBtn.setClickable(true);				
					}
				}
			}
		});
		
		codeImage.setOnClickListener(codeBtnListener);
		// GONE hides the scan icon and also takes away its space in the row.
		codeImage.setVisibility(View.GONE);
		// Position 2 is the port row and position 4 the password row, by the label order in the
		// constructor.
		if(position == 2){
			contentText.setText(m_Context.getResources().getString(R.string.init_port));
		}
		else if(position == 4){
			contentText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		nameText.setText(m_ItemNameArray[position]);	
		m_Rows[position] = view;
		return view;
	}
	
	/**
	 * Resets ScanCode and codeChgFlag before CaptureActivity starts, so it begins from an empty
	 * code and an unchanged flag, and clears inAppStatus: entering the scanner asks no password.
	 */
	private View.OnClickListener codeBtnListener = new View.OnClickListener(){
		public void onClick(View view){
			((ImageView) view).setImageResource(R.drawable.code_d);
			data g_data = (data) ((Activity) m_Context).getApplication();
			g_data.ScanCode = new String();
			g_data.codeChgFlag = false;
			g_data.inAppStatus = false;
			Intent scanCodeIntent = new Intent(m_Context,CaptureActivity.class);
	    	((Activity) m_Context).startActivity(scanCodeIntent);
		}
	};
}
