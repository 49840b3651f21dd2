package com.lorsatia.appsupport.versionCheck;

import java.io.Serializable;

public class NotificationDescriptor implements Serializable
{
    private String title;
    private String text;
    private String color;
    private String icon;

    public NotificationDescriptor(String title, String text, String color, String icon)
    {
        this.title = title;
        this.text = text;
        this.color = color;
        this.icon = icon;
    }

    String getTitle()
    {
        return title;
    }

    String getText()
    {
        return text;
    }

    String getColor()
    {
        return color;
    }

    String getIcon()
    {
        return icon;
    }
}
