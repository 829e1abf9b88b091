/*
 * Finds a display name by dropping the first three characters of an id and matching the rest
 * against usernames from WebService.getUsers().
 */
package cn.com.calrezo.patient.yanhuatalk.widget;

import cn.com.calrezo.patient.yanhuatalk.domain.User;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;

import java.util.List;

public class GetName {
    public static String getNameByHuanxinId(String huanxinId){
        String huanxinName="";
        try{
            String id=huanxinId.substring(3);
            List<User> list=WebService.getUsers();
            int index=-1;
            // The loop never breaks, so if usernames repeat, the last match wins.
            for(int i=0;i<list.size();i++){
                if(list.get(i).getUsername().equals(id)){
                    index=i;
                }
            }
            if(index!=-1){
                huanxinName=list.get(index).getName();
            }
            else{
                huanxinName="";
            }
        }catch (Exception e){

        }
        return huanxinName;
    }
}
